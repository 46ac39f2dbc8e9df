/*
 * Lists downloadable background music resources by name, each with a play button and a tag image.
 * Button states are kept per position and read back in convert, and missing states fall back to
 * PREVIEW. selected() keeps a single selected position, toggling it or clearing it.
 */
package com.dranero.yyjj.ui.yone.kit.common.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dranero.yyjj.R;
import com.dranero.yyjj.ui.yone.view.BGMButton;
import com.dranero.yyjj.ui.yone.view.ButtonState;
import com.dranero.yyjj.utils.download.entity.BGMResource;
import com.veltatix.third.adpater.BaseQuickAdapter;
import com.veltatix.third.adpater.BaseViewHolder;

import java.util.HashMap;

public class MusicRemoteListAdapter extends BaseQuickAdapter<BGMResource, BaseViewHolder> {

    /**
     * Keyed by adapter position, so if the list changes a saved state stays with the position, not
     * with the resource.
     */
    private final HashMap<Integer, ButtonState> stateHashMap;

    /**
     * 保存按钮状态，适配快速切换
     */
    public void saveBGMButtonStatus(ButtonState buttonState, int position) {
        // Removing first leaves a single entry per position.
        stateHashMap.remove(position);
        stateHashMap.put(position, buttonState);
    }

    public MusicRemoteListAdapter() {
        super(R.layout.yone_item_music);
        stateHashMap = new HashMap<>();
    }
    /**
     * -1 means no selection.
     */
    private int mSelectedPosition = -1;//当前选中的position
    /**
     * 选中
     */
    public void selected(int position) {
        // Any position outside the data clears the selection and repaints the old row if there was
        // one.
        if (position < 0 || position >= getData().size()) {
            if (mSelectedPosition >= 0) {//取消之前选中
                notifyItemChanged(mSelectedPosition);
            }
            mSelectedPosition = -1;
            return;
        }
        // Selecting the current row again deselects it; otherwise both the old row and the new row
        // are repainted.
        if (position == mSelectedPosition) {//取消选中
            mSelectedPosition = -1;
            notifyItemChanged(position);
            return;
        }
        if (mSelectedPosition >= 0) {//取消之前选中
            notifyItemChanged(mSelectedPosition);
        }
        mSelectedPosition = position;
        notifyItemChanged(mSelectedPosition);
    }

    /**
     * 获取选中position
     */
    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder helper = super.onCreateViewHolder(parent, viewType);
        // Play button clicks go to the adapter's child-click listener.
        helper.addOnClickListener(R.id.ibt_play);
        return helper;
    }

    @Override
    protected void convert(BaseViewHolder helper, BGMResource item) {
        helper.setText(R.id.tv_music_name, item.getBgmName());

        BGMButton bgmButton = helper.getView(R.id.ibt_play);

        ImageView ivVipTag =  helper.getView(R.id.ivVipTag);

        // Type 1 shows ivVipTag; any other type hides it with GONE, so it takes no space.
        if (item.getBgmType()==1){
            ivVipTag.setVisibility(View.VISIBLE);
        }else {
            ivVipTag.setVisibility(View.GONE);
        }

        // The PREVIEW default also resets a recycled view that still shows another row's state.
        ButtonState buttonState = stateHashMap.get(helper.getAbsoluteAdapterPosition());
        if (buttonState == null) {
            bgmButton.setButtonState(ButtonState.PREVIEW);
        } else {
            bgmButton.setButtonState(buttonState);
        }
    }
}
