/*
 * Shows local media items in a RecyclerView grid and tracks which ones the user selects. Each row
 * shows a thumbnail, the file size, the duration and a selection badge. Selection state lives on
 * each MediaUtils.MediaVO (isState) and is only painted at bind time. Tapping a row toggles that
 * item and reports it through IMediaSelectCallBack.doSelectMedia, and tapping the play icon
 * reports it through doPlayMedia. Unless the host flag is set or the editor mode is
 * type_plus_video, selection is single: the row recorded in curSelectIndex and the one in
 * mPreviousPosition are cleared before the new pick shows.
 */
package com.dranero.yyjj.ui.yone.kit.common.editor;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.dranero.yyjj.R;
import com.dranero.yyjj.state.OnSafeClickListener;
import com.zentazo.edit_business.base.YoneFlowLineGroup;
import com.dranero.yyjj.ui.yone.util.FileUtil;
import com.dranero.yyjj.ui.yone.util.MediaUtils;
import com.dranero.yyjj.ui.yone.util.TimeUtil;
import com.dranero.yyjj.ui.yone.util.VersionUtils;
import com.zentazo.edit_platform.YoneEditorContext;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 选素材列表
 */
public class SelectorAdapter extends RecyclerView.Adapter<SelectorAdapter.SelectorHolder> {

    /**
     * Replaced as a whole by setNewData, which swaps null for an empty list, so getItemCount can
     * always call size().
     */
    List<MediaUtils.MediaVO> mData = new ArrayList<>();
    private final IMediaSelectCallBack mediaSelectCallback;
    /**
     * Adapter position of the row last tapped or whose play icon was last tapped, and -1 before
     * any tap. In single-select mode the next tap clears this row's state, even if it was only
     * played.
     */
    private int curSelectIndex = -1;
    /**
     * Position last picked in single-select mode, and -1 until then; doActionFilterBehavior clears
     * this row on the next pick.
     */
    private int mPreviousPosition = -1;

    /**
     * Multi-select asked for by the host, on top of the type_plus_video mode.
     */
    private boolean mMultipleMode;

    /**
     * Only read by isMultipleType on the next tap, so nothing already on screen is rebound.
     */
    public void setMultipleMode(boolean multipleMode) {
        mMultipleMode = multipleMode;
    }

    /**
     * Shared by every bind: center crop, then rounded corners with a radius of 20 pixels.
     */
    private final RequestOptions requestOptions = new RequestOptions()
            .apply(RequestOptions.centerCropTransform())
            .apply(new RequestOptions()
                    .transform(new MultiTransformation(new CenterCrop(), new RoundedCorners(20))));

    /**
     * The raw List is stored as is, with no copy and no element type check, and the whole grid is
     * refreshed; curSelectIndex is not reset here.
     */
    public void setNewData(List mData) {
        this.mData = mData == null ? new ArrayList<>() : mData;
        notifyDataSetChanged();
    }

    public SelectorAdapter(IMediaSelectCallBack callBack) {
        this.mediaSelectCallback = callBack;
    }

    /**
     * Does nothing while curSelectIndex is -1 or past the end, for example after setNewData loads
     * a shorter list.
     */
    public void notifySelectItemChanged() {
        if (curSelectIndex >= 0 && curSelectIndex < getItemCount()) {
            notifyItemChanged(curSelectIndex);
        }

    }

    @Override
    public SelectorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_yone_node_select_adapter, parent, false);
        return new SelectorHolder(view);
    }

    @Override
    public void onBindViewHolder(SelectorHolder holder, int position) {
        MediaUtils.MediaVO mediaVO = mData.get(position);
        String thumbPath = mediaVO.getThumbPath();
        if (!VersionUtils.checkedAndroid_Q()) {
            thumbPath = "file://" + thumbPath;
        }
        Glide.with(holder.itemView.getContext()).asBitmap().apply(requestOptions).load(thumbPath)
                .into(holder.ivMaterialCover);
        // tvDurationSize gets the file size and tvMaterialType gets the duration. The duration is
        // divided by 1000 and truncated, so 65400 becomes 65 before sec2Time.
        holder.tvDurationSize.setText(FileUtil.getPrintSize(mediaVO.getSize()));
        holder.tvMaterialType.setText(TimeUtil.sec2Time((int) (mediaVO.getDuration() / 1000)));

        // Selected rows show the tag count only when it is above zero. Unselected rows blank the
        // text so a recycled holder doesn't keep an old number.
        if (mediaVO.isState()) {
            holder.tvSelectedIndex
                    .setBackgroundResource(R.drawable.yone_sign_select_point_selected);
            if (mediaVO.getSelectTagCount() > 0) {
                holder.tvSelectedIndex.setText("" + mediaVO.getSelectTagCount());
            } else {
                holder.tvSelectedIndex.setText("");
            }
        } else {
            holder.tvSelectedIndex
                    .setBackgroundResource(R.drawable.yone_sign_select_point_unselect);
            holder.tvSelectedIndex.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    class SelectorHolder extends RecyclerView.ViewHolder {
        TextView tvSelectedIndex, tvMaterialType, tvDurationSize;
        ImageView ivMaterialCover, ivMaterialPlay;

        public SelectorHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new OnSafeClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    doActionSelectItem();
                }
            });
            ivMaterialCover = itemView.findViewById(R.id.iv_material_cover);
            tvMaterialType = itemView.findViewById(R.id.tv_material_type);
            tvSelectedIndex = itemView.findViewById(R.id.tv_selected_num);
            tvDurationSize = itemView.findViewById(R.id.tv_duration_size);

            ivMaterialPlay = itemView.findViewById(R.id.iv_material_play);
            ivMaterialPlay.setOnClickListener(new OnSafeClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    // Moves curSelectIndex to this row without changing its selection state, so
                    // the next row tap clears this row in single-select mode.
                    curSelectIndex = getLayoutPosition();
                    MediaUtils.MediaVO mediaVO = mData.get(curSelectIndex);
                    if (mediaSelectCallback != null) {
                        mediaSelectCallback.doPlayMedia(mediaVO);
                    }
                }
            });
        }

        /**
         * In single-select mode, re-tapping the selected row keeps it selected, because it is
         * first cleared and then toggled back to true. In multi-select mode a tap flips the row
         * both ways. For example, a pick of row 2 and then row 5 in single-select mode clears row
         * 2 and then selects row 5.
         */
        private void doActionSelectItem() {
            if (-1 != curSelectIndex && curSelectIndex < mData.size() && !isMultipleType()) {
                MediaUtils.MediaVO previous = mData.get(curSelectIndex);
                previous.setState(false);

                notifyDataSetChanged();
            }

            // The callback gets the item even when this tap just deselected it.
            curSelectIndex = getLayoutPosition();
            MediaUtils.MediaVO mediaVO = mData.get(curSelectIndex);
            mediaVO.setState(!mediaVO.isState());
            mediaVO.setPosition(getLayoutPosition());

            if (mediaSelectCallback != null) {
                mediaSelectCallback.doSelectMedia(mediaVO);
            }

            notifyItemChanged(getLayoutPosition());

            doActionFilterPlusVideoType();
        }

        /**
         * 过滤增量片段
         */
        private void doActionFilterPlusVideoType() {
            // Only single-select mode remembers the position, so multi-select never clears other
            // rows.
            if (!isMultipleType()) {
                doActionFilterBehavior();
                mPreviousPosition = getLayoutPosition();
            }
        }

        /**
         * Read again on every tap, so a change of editor mode takes effect on the next click.
         */
        private boolean isMultipleType() {
            return mMultipleMode || YoneFlowLineGroup.getInstance().getEditorContext()
                    .getEditorMode() == YoneEditorContext.EditorMode.type_plus_video;
        }

        private void doActionFilterBehavior() {
            // Skips the row just tapped, so the toggle above is not undone; out-of-range positions
            // left by a shorter list are ignored.
            if (mPreviousPosition >= 0 && mPreviousPosition < mData.size()
                    && mPreviousPosition != getLayoutPosition()) {
                MediaUtils.MediaVO mediaVO = mData.get(mPreviousPosition);
                mediaVO.setState(false);
                notifyItemChanged(mPreviousPosition);
            }
        }
    }

    /**
     * doSelectMedia runs after every row toggle, and doPlayMedia runs when the play icon is
     * tapped.
     */
    public interface IMediaSelectCallBack {
        void doSelectMedia(MediaUtils.MediaVO mediaVO);

        void doPlayMedia(MediaUtils.MediaVO mediaVO);
    }
}
