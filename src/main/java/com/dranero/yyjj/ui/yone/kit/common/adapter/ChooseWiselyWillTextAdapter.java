/*
 * Binds text slices (YOneAITextDesc) into rows that show the slice text, a start-end time range
 * and a check icon, and reports taps to an IAutoSignClickListener. Two fields hold the selection
 * state and are shared by binding and click handling: selectAll is 1 when select-all is on and -1
 * otherwise, and unselectItem holds the positions that were tapped off. A click updates that state
 * and notifies the row with a payload, so convertPayloads repaints only the icon and colours. A
 * bind without a payload falls through to the full convert.
 */
package com.dranero.yyjj.ui.yone.kit.common.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dranero.yyjj.R;
import com.dranero.yyjj.state.OnSafeClickListener;
import com.veltatix.base.utils.StringUtils;
import com.veltatix.base.utils.TimeConverterKt;
import com.veltatix.third.adpater.BaseQuickAdapter;
import com.veltatix.third.adpater.BaseViewHolder;
import com.zentazo.edit_platform.YOneTransferCore;
import com.zentazo.edit_platform.YoneEditorContext;

import java.util.ArrayList;
import java.util.List;

public class ChooseWiselyWillTextAdapter extends BaseQuickAdapter<YOneTransferCore.YOneAITextDesc, BaseViewHolder> {

    private final YoneEditorContext yEditorContext;
    /**
     * Passed unchanged to every onCheckClick callback; it is set only through configAIText and
     * stays null until then.
     */
    private YOneTransferCore.YOneSliceSign.YOneAIText yOneAIText;
    /**
     * Layout positions stored as decimal strings, so row 3 is "3"; lookups use
     * String.valueOf(getLayoutPosition()), so each entry refers to a position rather than an item,
     * and the list size is what the listener receives as popCount.
     */
    private List<String> unselectItem = new ArrayList<>();
    /**
     * Changed only by multiplying by -1 or resetting to -1, so it holds 1 or -1; any positive
     * value means select-all is on.
     */
    private int selectAll = -1;

    public ChooseWiselyWillTextAdapter(YoneEditorContext mEditorContext) {
        super(R.layout.yone_view_auto_text_item);
        this.yEditorContext = mEditorContext;
    }

    /**
     * Payload 0 marks every row for a partial rebind through convertPayloads, which keeps the text
     * and listeners already bound.
     */
    public void notifyDataChange() {
        notifyItemRangeChanged(0, getItemCount(), 0);
    }

    protected void convertPayloads(BaseViewHolder helper, YOneTransferCore.YOneAITextDesc item, List<Object> payloads) {
        super.convertPayloads(helper, item, payloads);
        if (!payloads.isEmpty()) {
            ImageView ivCheckIcon = helper.getView(R.id.iv_check_icon);
            YOneTransferCore.YOneAutoMuxBean muxBean = item.getAutoMuxBean();
            // In select-all mode a row counts as selected unless its position was tapped off;
            // outside that mode isSelect is always false.
            boolean isSelect = selectAll > 0 ? !unselectItem.contains(String.valueOf(helper.getLayoutPosition())) : false;
            // The focused icon needs a mux bean, either roleType 1 or a select-all selection, and
            // a non-zero choose type and status; for example, roleType 2 with select-all on and
            // the position absent from unselectItem shows focused.
            if (muxBean != null && (muxBean.getRoleType() == 1 || isSelect) && item.getLogicChooseType() != 0 && item.getLogicChooseStatus() != 0) {
                ivCheckIcon.setBackgroundResource(R.drawable.yone_icon_select_focus);
            } else {
                ivCheckIcon.setBackgroundResource(R.drawable.yone_icon_select_normal);
            }

            TextView tvTxtSliceContent = helper.getView(R.id.tv_txtslice_content);
            TextView tvTime = helper.getView(R.id.tvCellTime);
            // Status 0 greys the text and time; otherwise both are white, or red when the error
            // flag is true, and a null flag counts as false.
            if (item.getLogicChooseStatus() == 0) {
                tvTxtSliceContent.setTextColor(Color.parseColor("#747474"));
                tvTime.setTextColor(Color.parseColor("#747474"));
            } else {
                Boolean logicIsErrorStatus = item.isLogicIsErrorStatus();
                if (logicIsErrorStatus == null) logicIsErrorStatus = false;

                tvTxtSliceContent.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                tvTime.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                if (logicIsErrorStatus) {
                    tvTxtSliceContent.setTextColor(Color.parseColor("#CC1F29"));
                    tvTime.setTextColor(Color.parseColor("#CC1F29"));
                }
            }
        } else {
            // No payload means a full bind.
            convert(helper, item);
        }
    }

    protected void convert(BaseViewHolder helper, YOneTransferCore.YOneAITextDesc item) {
        TextView tvTxtSliceContent = helper.getView(R.id.tv_txtslice_content);
        TextView tvTime = helper.getView(R.id.tvCellTime);
        ImageView ivCheckIcon = helper.getView(R.id.iv_check_icon);
        ViewGroup ivCheckIconView = helper.getView(R.id.fl_check_icon);

        // Edited text wins, then AI text, then the raw slice text; the chosen string goes through
        // formatOnlyTxt.
        String content = StringUtils.formatOnlyTxt(TextUtils.isEmpty(item.getSliceEditText()) ?
                (TextUtils.isEmpty(item.getSliceAIText()) ? item.getSliceText() : item.getSliceAIText()) :
                item.getSliceEditText());
        tvTxtSliceContent.setText(content);

        YOneTransferCore.YOneAutoMuxBean muxBean = item.getAutoMuxBean();
        boolean isSelect = selectAll > 0 ? !unselectItem.contains(String.valueOf(helper.getLayoutPosition())) : false;


        if ((muxBean != null && (muxBean.getRoleType() == 1 || isSelect) && item.getLogicChooseType() != 0 && item.getLogicChooseStatus() != 0)) {
            ivCheckIcon.setBackgroundResource(R.drawable.yone_icon_select_focus);
        } else {
            ivCheckIcon.setBackgroundResource(R.drawable.yone_icon_select_normal);
        }


        // Choose type 0 replaces the text with a fixed label; otherwise an empty formatted result
        // falls back to the formatted raw slice text.
        if (item.getLogicChooseType() == 0) {
            tvTxtSliceContent.setText("空白音");
        } else {
            if (TextUtils.isEmpty(content)) {
                tvTxtSliceContent.setText(StringUtils.formatOnlyTxt(item.getSliceText()));
            }
        }

        if (item.getLogicChooseStatus() == 0) {
            tvTxtSliceContent.setTextColor(Color.parseColor("#747474"));
            tvTime.setTextColor(Color.parseColor("#747474"));
        } else {
            Boolean logicIsErrorStatus = item.isLogicIsErrorStatus();
            if (logicIsErrorStatus == null) logicIsErrorStatus = false;

            tvTxtSliceContent.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            tvTime.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            if (logicIsErrorStatus) {
                tvTxtSliceContent.setTextColor(Color.parseColor("#CC1F29"));
                tvTime.setTextColor(Color.parseColor("#CC1F29"));
            }
        }
        tvTime.setVisibility(View.VISIBLE);
        // Start and end times each go through formatDuration and are joined by a hyphen.
        tvTime.setText(TimeConverterKt.formatDuration(item.getStart_time()) + "-" + TimeConverterKt.formatDuration(item.getEnd_time()));
        // Rows with status 0 get no check listener, which also clears a listener left on a
        // recycled view.
        if (item.getLogicChooseStatus() == 0) {
            ivCheckIconView.setOnClickListener(null);
        } else {
            ivCheckIconView.setOnClickListener(new OnSafeClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    if (clickListener != null) {
                        // With select-all on, a tap toggles the position in unselectItem: removing
                        // it reports isCheck true and adding it reports false, each with the new
                        // list size.
                        if (selectAll > 0) {
                            if (unselectItem.contains(String.valueOf(helper.getLayoutPosition()))) {
                                unselectItem.remove(String.valueOf(helper.getLayoutPosition()));
                                clickListener.onCheckClick(yOneAIText, true, item, unselectItem.size());
                            } else {
                                unselectItem.add(String.valueOf(helper.getLayoutPosition()));
                                clickListener.onCheckClick(yOneAIText, false, item, unselectItem.size());
                            }
                        } else {
                            // Outside select-all, roleType 1 rows toggle the same way; any other
                            // row is removed from the list and always reported as checked.
                            if (muxBean != null && muxBean.getRoleType() == 1) {
                                if (unselectItem.contains(String.valueOf(helper.getLayoutPosition()))) {
                                    unselectItem.remove(String.valueOf(helper.getLayoutPosition()));
                                    clickListener.onCheckClick(yOneAIText, true, item, unselectItem.size());
                                } else {
                                    unselectItem.add(String.valueOf(helper.getLayoutPosition()));
                                    clickListener.onCheckClick(yOneAIText, false, item, unselectItem.size());
                                }
                            } else {
                                unselectItem.remove(String.valueOf(helper.getLayoutPosition()));
                                clickListener.onCheckClick(yOneAIText, true, item, unselectItem.size());
                            }
                        }
                        // Payload 0 repaints only this row's icon and colours through
                        // convertPayloads.
                        notifyItemChanged(helper.getLayoutPosition(), 0);
                    }
                }
            });
        }
        // Content taps are likewise disabled for status 0; otherwise they report the row's current
        // layout position.
        if (item.getLogicChooseStatus() == 0) {
            tvTxtSliceContent.setOnClickListener(null);
        } else {
            tvTxtSliceContent.setOnClickListener(new OnSafeClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    if (clickListener != null) {
                        clickListener.onContentClick(helper.getLayoutPosition(), item);

                    }
                }
            });
        }

    }

    /**
     * popCount is the size of unselectItem after the tap has been applied.
     */
    public interface IAutoSignClickListener {
        void onCheckClick(YOneTransferCore.YOneSliceSign.YOneAIText yOneAIText, boolean isCheck, YOneTransferCore.YOneAITextDesc item, int popCount);

        void onContentClick(int position, YOneTransferCore.YOneAITextDesc item);
    }

    private IAutoSignClickListener clickListener;

    public void setAutoSignClickListener(IAutoSignClickListener listener) {
        clickListener = listener;
    }


    /**
     * Flips selectAll, so the first call turns -1 into 1, clears the tapped-off positions and
     * repaints all rows; the return value tells callers whether select-all is now on.
     */
    public int selectAllData() {
        selectAll *= -1;
        unselectItem.clear();
        notifyDataChange();
        return selectAll;
    }

    /**
     * Forces select-all off whatever the current state.
     */
    public void resetSelectAllData() {
        selectAll = -1;
        unselectItem.clear();
        notifyDataChange();
    }

    /**
     * Returns the live list, so any change a caller makes affects later binding and clicks.
     */
    public List<String> getUnselectItem() {
        return unselectItem;
    }

    public int getSelectAll() {
        return selectAll;
    }

    public void configAIText(YOneTransferCore.YOneSliceSign.YOneAIText msgVo_data) {
        yOneAIText = msgVo_data;
    }

    public YOneTransferCore.YOneSliceSign.YOneAIText getConfigAIText() {
        return yOneAIText;
    }

    /**
     * Positions from the old data are dropped first; if select-all was on, selectAllData flips it
     * to -1, so new data always arrives with select-all off.
     */
    @Override
    public void setNewData(List<YOneTransferCore.YOneAITextDesc> data) {
        unselectItem.clear();
        super.setNewData(data);
        if (selectAll > 0)
            selectAllData();
    }
}
