/*
 * Lists local music entries with a title, an artist and a play button, and tracks one selected
 * position that callers toggle through selected(). Button states saved by saveBGMButtonStatus are
 * read back in convert, so a state survives the row being rebound. A row with no saved state shows
 * PREVIEW.
 */
package com.dranero.yyjj.ui.yone.kit.common.adapter;

import android.text.TextUtils;
import android.view.ViewGroup;

import com.dranero.yyjj.R;
import com.dranero.yyjj.ui.yone.view.BGMButton;
import com.dranero.yyjj.ui.yone.view.ButtonState;
import com.veltatix.third.adpater.BaseQuickAdapter;
import com.veltatix.third.adpater.BaseViewHolder;
import com.zentazo.edit_platform.util.AudioUtil;

import java.util.HashMap;

public class MusicListAdapter extends BaseQuickAdapter<AudioUtil.MusicInfo, BaseViewHolder> {

    /**
     * -1 means nothing is selected; any other value is an index into getData().
     */
    private int mSelectedPosition = -1;//当前选中的position

    private final HashMap<Integer, ButtonState> stateHashMap;

    /**
     * 保存按钮状态，适配快速切换
     */
    public void saveBGMButtonStatus(ButtonState buttonState, int position) {
        // Removing before putting leaves exactly one state per position.
        stateHashMap.remove(position);
        stateHashMap.put(position, buttonState);
    }

    public MusicListAdapter() {
        super(R.layout.yone_item_music);
        stateHashMap = new HashMap<>();
    }

    /**
     * 选中
     */
    public void selected(int position) {
        // Out-of-range input, including -1, clears the selection and repaints the row that was
        // selected before.
        if (position < 0 || position >= getData().size()) {
            if (mSelectedPosition >= 0) {//取消之前选中
                notifyItemChanged(mSelectedPosition);
            }
            mSelectedPosition = -1;
            return;
        }
        // Selecting the current row again deselects it; for example, selected(2), selected(5),
        // selected(5) repaints rows 2, 5 and 5 and leaves -1.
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
        // Registers the play button for the adapter's child-click callback once per created
        // holder, not on every bind.
        helper.addOnClickListener(R.id.ibt_play);
        return helper;
    }

    @Override
    protected void convert(BaseViewHolder helper, AudioUtil.MusicInfo item) {
        // An empty or null title or artist shows as empty text.
        if (TextUtils.isEmpty(item.getTitle())) {
            helper.setText(R.id.tv_music_name, "");
        } else {
            helper.setText(R.id.tv_music_name, item.getTitle());
        }
        if (TextUtils.isEmpty(item.getArtist())) {
            helper.setText(R.id.tv_music_author, "");
        } else {
            helper.setText(R.id.tv_music_author, item.getArtist());
        }

        BGMButton bgmButton = helper.getView(R.id.ibt_play);

        // Looked up by absolute adapter position, the same key callers pass to
        // saveBGMButtonStatus.
        ButtonState buttonState = stateHashMap.get(helper.getAbsoluteAdapterPosition());
        if (buttonState == null) {
            bgmButton.setButtonState(ButtonState.PREVIEW);
        } else {
            bgmButton.setButtonState(buttonState);
        }
    }
}
