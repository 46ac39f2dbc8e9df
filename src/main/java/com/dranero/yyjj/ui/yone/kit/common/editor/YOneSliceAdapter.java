/*
 * Binds the editor's slice list into menu rows. Each row shows a numbered title, a frame picture
 * taken at the slice's start time, a delete button on the selected row only, and a mask and status
 * icons chosen by the slice status. Pictures come from the engine's icon generator; on a cache
 * miss the frame is requested, and rows starting at that time are rebound when it arrives. Status
 * changes come in through updateItemStatus and the delete click, and each leads to a rebind
 * through convert, which picks the mask state. appendData syncs a slice into the slice sign and
 * then adds it at the end.
 */
package com.dranero.yyjj.ui.yone.kit.common.editor;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranero.yyjj.R;
import com.dranero.yyjj.ui.yone.view.CircleMaskView;
import com.meicam.sdk.NvsIconGenerator;
import com.veltatix.base.utils.YOneLogger;
import com.veltatix.myvideo.ui.tools.ConvertUtil;
import com.veltatix.third.adpater.TBaseHolder;
import com.veltatix.third.adpater.TBaseSelectAdapter;
import com.zentazo.edit_platform.YOneTransferCore.YOneSliceSign;
import com.zentazo.edit_platform.YOneTransferCore.YOneSliceSign.YOneSlice;
import com.zentazo.edit_platform.YoneEditorContext;

import java.util.List;

public class YOneSliceAdapter extends TBaseSelectAdapter<YOneSlice, TBaseHolder> {
    /**
     * Holds the last picture bound or requested by convert: the bitmap with id -1 on a cache hit,
     * or no bitmap with the generator's task id on a miss. All rows share it, so it reflects only
     * the most recent bind.
     */
    ConvertUtil.BitmapResult result = null;
    /**
     * Taken from the editor engine once in the constructor; its single icon callback is replaced
     * on every cache miss.
     */
    NvsIconGenerator iconGenerator;

    /**
     * Logic type passed to the logic listener's before and after callbacks when a row's delete
     * button is clicked.
     */
    public enum EnumSliceSelectLogicType implements EnumSelectLogicType {
        LOGIC_TYPE_DELETE, ;
    }


    private final YoneEditorContext editorContext;

    public YOneSliceAdapter(YoneEditorContext editorContext, List<YOneSlice> dataSet) {
        super(R.layout.view_yone_menu_slice_item);
        this.editorContext = editorContext;
        this.iconGenerator = editorContext.getEditorEngine().getIconGenerator();
        setNewData(dataSet);
        // A new adapter with no selection selects the first row, so that row shows its delete
        // button.
        if (getSelectPosition() == -1) {
            setSelectPosition(0);
        }
    }

    class YOneSliceHolder extends RecyclerView.ViewHolder {


        ImageView ivDelete;
        ImageView mPartPic, mGainStatus;
        TextView tvRegain, mPartTitle;


        public YOneSliceHolder(View itemView) {
            super(itemView);
            ivDelete = itemView.findViewById(R.id.iv_delete_slice);
            mGainStatus = itemView.findViewById(R.id.iv_gain_status);
            tvRegain = itemView.findViewById(R.id.tv_regain);
            mPartTitle = itemView.findViewById(R.id.tv_menu_part_title);
            mPartPic = itemView.findViewById(R.id.iv_menu_part_pic);

        }
    }

    @Override
    protected void convert(TBaseHolder holder, YOneSlice item) {

        ImageView ivDelete = holder.getView(R.id.iv_delete_slice);
        ImageView ivGainStatus = holder.getView(R.id.iv_gain_status);
        TextView tvRegain = holder.getView(R.id.tv_regain);

        TextView tvMenuPartTitle = holder.getView(R.id.tv_menu_part_title);
        ImageView ivMenuPartPic = holder.getView(R.id.iv_menu_part_pic);


        CircleMaskView mPicMask = holder.getView(R.id.iv_menu_part_pic_mask);
        YOneLogger.e("---------mPicMask---hashCode:" + mPicMask.hashCode());
        // Every bind sets the same end listener, which hides the mask and turns its animation off
        // once the animation finishes.
        mPicMask.setAnimatorEndListener(animateEndListener);
        // A row not yet done shows the whole mask, also on a holder whose mask faded for another row.
        if (item.getStatus() != 0) {
            mPicMask.setAniatedEnable(true);
        }


        //item展示
        tvMenuPartTitle.setText("片段" + (item.sliceNameIndex + 1));
        // Records the row's layout position in the slice at bind time. The title above numbers
        // from one, so sliceNameIndex 0 reads as 1.
        item.setListPosition(holder.getLayoutPosition());

        //事件监听
        ivDelete.setOnClickListener(view -> {
            //删除条目
            if (logicListener != null) {
                // The position is read when the click happens, not when the row was bound. The
                // before-callback runs first, so the notify below sees the item count after
                // whatever the listener did.
                logicListener.doItemLogicClick(EnumSliceSelectLogicType.LOGIC_TYPE_DELETE, holder.getLayoutPosition());
            }

            // When no items are left, only the clicked position is notified. Otherwise the rows
            // from the clicked position on are rebound: for example, position 2 with 5 items left
            // rebinds 5 items starting at 2, so their positions and titles refresh.
            if (getItemCount() == 0) {
                notifyItemChanged(holder.getLayoutPosition());
            } else {
                notifyItemRangeChanged(holder.getLayoutPosition(), getItemCount());
            }

            if (logicListener != null) {
                logicListener.doItemLogicClickAfter(EnumSliceSelectLogicType.LOGIC_TYPE_DELETE, holder.getLayoutPosition());
            }

            // The status is set to -1 last, after both callbacks. convert treats -1 as deleted and
            // shows the mask without the retry text.
            item.setStatus(-1);

        });


        //图片源
        Bitmap icon = iconGenerator.getIconFromCache(editorContext.getEditorSource().getPath(), item.sliceStartIndex, 0);
        // Frames are looked up by source path and slice start time, so slices that start at the
        // same time share one picture.
        if (icon != null) {
            ivMenuPartPic.setImageBitmap((result = new ConvertUtil.BitmapResult(icon, -1)).bitmap);
        } else {
            // On a cache miss the row shows no picture, not the one of the slice it showed before,
            // and the frame is requested. The generator keeps one callback for all rows, so when
            // a frame is ready every row starting at its time is rebound and finds it cached.
            ivMenuPartPic.setImageBitmap(null);
            iconGenerator.setIconCallback(new NvsIconGenerator.IconCallback() {
                @Override
                public void onIconReady(Bitmap bitmap, long timestamp, long taskId) {
                    for (int i = 0; i < getItemCount(); i++) {
                        if (getItem(i).sliceStartIndex == timestamp) {
                            notifyItemChanged(i);
                        }
                    }
                }
            });

            long iconId = iconGenerator.getIcon(editorContext.getEditorSource().getPath(), item.sliceStartIndex, 0);
            result = new ConvertUtil.BitmapResult(null, iconId);
        }


        //选中状态
        if (getSelectPosition() == holder.getLayoutPosition()) {
            // Only the selected row shows its delete button; the other rows use GONE, so the
            // button takes no space.
            ivDelete.setVisibility(View.VISIBLE);
        } else {
            ivDelete.setVisibility(View.GONE);
        }


        //片段的处理
        if (item.getStatus() == -2) {
            //解析
            ivGainStatus.setVisibility(View.VISIBLE);
            // Status -2 shows the in-progress icon over the mask, with no retry text.
            ivGainStatus.setImageResource(R.mipmap.yone_ic_slice_gaining);
            tvRegain.setVisibility(View.GONE);
            mPicMask.setVisibility(View.VISIBLE);
        } else if (item.getStatus() == -3) {
            //解析失败
            ivGainStatus.setVisibility(View.VISIBLE);
            // Status -3 shows the failed icon and the retry text over the mask.
            ivGainStatus.setImageResource(R.mipmap.yone_ic_slice_gain_failed);
            tvRegain.setVisibility(View.VISIBLE);
            mPicMask.setVisibility(View.VISIBLE);

        } else {

            //其他状态
            ivGainStatus.setVisibility(View.GONE);
            // Statuses -4 and -1 reset the mask to its start state instead of animating it; only
            // -4 shows the retry text.
            if (item.getStatus() == -4 || item.getStatus() == -1) {
                mPicMask.setVisibility(View.VISIBLE);
                //初始化动画设置,显示普通图片
                mPicMask.initAnimate();
                if (item.getStatus() == -4) {
                    //显示重试
                    tvRegain.setVisibility(View.VISIBLE);
                } else {
                    //删除了
                    tvRegain.setVisibility(View.GONE);
                }

            } else {

                mPicMask.setVisibility(View.VISIBLE);
                tvRegain.setVisibility(View.GONE);

                //执行动画
                if (item.getStatus() == 0) {
                    // Status 0 runs the mask animation, which ends by hiding the mask. Any other
                    // status here resets the mask and keeps it shown.
                    mPicMask.doAnimate();
                } else {
                    mPicMask.initAnimate();
                }

            }


        }




    }


    /**
     * 执行自动拆分业务：无需手动拆分
     */
    public YOneSlice appendData(YOneSliceSign sign, YOneSlice slice, OnItemClickListener logicClickListener) {

        // Syncs the slice into the sign's container before it becomes a row, then appends it after
        // the current last row. The click listener is replaced on every call, so the listener
        // passed last wins.
        sign.syncDataContainer(slice);
        addData(getItemCount(), slice);
        setOnItemClickListener(logicClickListener);

        return slice;
    }


    /**
     * 刷新位置条目状态
     */
    public void updateItemStatus(int listPosition, int status) {

        // Sets the status in place and rebinds only that row, so convert picks the matching icon
        // and mask state. The position must be inside the list.
        YOneSlice item = getItem(listPosition);
        item.setStatus(status);
        notifyItemChanged(listPosition);

    }

    /**
     * Runs when a mask's animation ends: it hides the mask and disables its animation. A recycled
     * holder keeps that state until convert enables animation again for a row whose status is not
     * 0.
     */
    CircleMaskView.ICircleAnimateEndListener animateEndListener = view -> {
        view.setVisibility(View.GONE);
        view.setAniatedEnable(false);
    };



}
