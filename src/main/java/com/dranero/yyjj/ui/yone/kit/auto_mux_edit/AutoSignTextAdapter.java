/*
 * Binds each YOneAITextDesc row to a text line and a check icon, and tracks which rows count as
 * selected. A row shows as checked when its auto-mux bean has role type 1, or when select-all mode
 * is on (selectAll > 0) and its layout position is not in unselectItem. A click on the check area
 * updates unselectItem, tells the listener, then refreshes that row with payload 0, which takes
 * the convertPayloads path and only redraws the icon. selectAllData, resetSelectAllData and
 * setNewData all clear unselectItem, so stored positions never carry over from one mode or data
 * set to the next.
 */
package com.dranero.yyjj.ui.yone.kit.auto_mux_edit;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranero.yyjj.R;
import com.dranero.yyjj.state.OnSafeClickListener;
import com.veltatix.base.utils.StringUtils;
import com.veltatix.base.utils.YOneLogger;
import com.veltatix.third.adpater.BaseQuickAdapter;
import com.veltatix.third.adpater.BaseViewHolder;
import com.zentazo.edit_platform.YOneTransferCore.YOneAITextDesc;
import com.zentazo.edit_platform.YOneTransferCore.YOneAutoMuxBean;
import com.zentazo.edit_platform.YOneTransferCore.YOneSliceSign.YOneAIText;
import com.zentazo.edit_platform.YoneEditorContext;

import java.util.ArrayList;
import java.util.List;

public class AutoSignTextAdapter extends BaseQuickAdapter<YOneAITextDesc, BaseViewHolder> {


    private final YoneEditorContext yEditorContext;
    /**
     * Receives check and content clicks; while it is null, clicks on a row do nothing, not even
     * the row refresh.
     */
    private IAutoSignClickListener clickListener;
    /**
     * Passed unchanged as the first argument of every onCheckClick; set by configAIText and null
     * until then.
     */
    private YOneAIText yOneAIText;
    /**
     * Layout positions stored as decimal strings, e.g. "3" for the fourth row; the size of this
     * list is what onCheckClick receives as selectItemSize.
     */
    private List<String> unselectItem;
    /**
     * 是否全选
     */
    private int selectAll;


    public AutoSignTextAdapter(YoneEditorContext mEditorContext) {
        super(R.layout.yone_view_auto_text_item);
        this.unselectItem = new ArrayList<>();
        // Starts at -1 (off); selectAllData only negates it and resetSelectAllData sets -1, so it
        // is always -1 or 1.
        this.selectAll = -1;
        this.yEditorContext = mEditorContext;
    }

    @Override
    protected void convertPayloads(BaseViewHolder helper, YOneAITextDesc item, List<Object> payloads) {
        super.convertPayloads(helper, item, payloads);
        // An empty payload list means a full bind; any payload, such as the 0 sent by
        // notifyItemChanged and notifyDataChange here, only recomputes the check icon and leaves
        // the text and click listeners as last bound.
        if (payloads == null || payloads.isEmpty()) {
            convert(helper, item);
        } else {
            ImageView iv_check_icon = helper.getView(R.id.iv_check_icon);
            YOneAutoMuxBean autoMuxBean = item.getAutoMuxBean();
            // Must match the checked rule in convert, or a partial refresh would show a different
            // icon than a full bind.
            if (autoMuxBean.getRoleType() == 1 || (selectAll > 0 && !unselectItem.contains(String.valueOf(helper.getLayoutPosition())))) {
                iv_check_icon.setBackgroundResource(R.drawable.yone_icon_select_focus);
            } else {
                iv_check_icon.setBackgroundResource(R.drawable.yone_icon_select_normal);
            }
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, YOneAITextDesc item) {
        TextView tv_txtslice_content = helper.getView(R.id.tv_txtslice_content);
        ImageView iv_check_icon = helper.getView(R.id.iv_check_icon);
        ViewGroup fl_check_icon = helper.getView(R.id.fl_check_icon);
        // Text priority is the edited text, else the AI text, else the raw slice text, then passed
        // through StringUtils.formatOnlyTxt.
        String sliceEditText = StringUtils.formatOnlyTxt(TextUtils.isEmpty(item.getSliceEditText()) ? (TextUtils.isEmpty(item.getSliceAIText()) ? item.getSliceText() : item.getSliceAIText()) : item.getSliceEditText());
        tv_txtslice_content.setText(sliceEditText);
        YOneAutoMuxBean autoMuxBean = item.getAutoMuxBean();
        YOneLogger.e(helper.getPosition() + ":position----item.txt:" + sliceEditText + "------checked:" + autoMuxBean.getRoleType());
        YOneLogger.e(item.hashCode() + ":-------item----------:" + autoMuxBean.hashCode());
        // Example: role type 0 at position 2 with selectAll = 1 and unselectItem = ["2"] shows the
        // normal icon; with unselectItem empty it shows the focused one.
        if (autoMuxBean.getRoleType() == 1 || (selectAll > 0 && !unselectItem.contains(String.valueOf(helper.getLayoutPosition())))) {
            iv_check_icon.setBackgroundResource(R.drawable.yone_icon_select_focus);
        } else {
            iv_check_icon.setBackgroundResource(R.drawable.yone_icon_select_normal);
        }
        // If formatting leaves nothing, the raw slice text is shown instead, also formatted.
        if (TextUtils.isEmpty(sliceEditText)) {
            tv_txtslice_content.setText(StringUtils.formatOnlyTxt(item.getSliceText()));
        }
        // A new listener is set on each full bind, capturing this item and its auto-mux bean; the
        // position is read at click time through helper.getLayoutPosition().
        fl_check_icon.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                if (null != clickListener) {
                    // In select-all mode each click flips the row between unselected (position
                    // added, reported as false) and selected (position removed, reported as true).
                    if (selectAll > 0) {
                        if (unselectItem.contains(String.valueOf(helper.getLayoutPosition()))) {
                            unselectItem.remove(String.valueOf(helper.getLayoutPosition()));
                            clickListener.onCheckClick(yOneAIText, true, item, unselectItem.size());
                        } else {
                            unselectItem.add(String.valueOf(helper.getLayoutPosition()));
                            clickListener.onCheckClick(yOneAIText, false, item, unselectItem.size());
                        }
                    } else {
                        // Outside select-all mode, a role-type-1 row toggles its position in
                        // unselectItem the same way.
                        if (autoMuxBean.getRoleType() == 1) {
                            if (unselectItem.contains(String.valueOf(helper.getLayoutPosition()))) {
                                unselectItem.remove(String.valueOf(helper.getLayoutPosition()));
                                clickListener.onCheckClick(yOneAIText, true, item, unselectItem.size());
                            } else {
                                unselectItem.add(String.valueOf(helper.getLayoutPosition()));
                                clickListener.onCheckClick(yOneAIText, false, item, unselectItem.size());
                            }
                        } else {
                            //当前节点必选不可取消
                            unselectItem.remove(String.valueOf(helper.getLayoutPosition()));
                            // Any other row is reported as checked; the removal changes the list
                            // only if it held this position.
                            clickListener.onCheckClick(yOneAIText, true, item, unselectItem.size());
                        }
                    }
                    //定向刷新,避免全局刷新
                    notifyItemChanged(helper.getLayoutPosition(), 0);
                }
            }
        });
        tv_txtslice_content.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // Forwards the current layout position and the item; ignored when no listener is
                // set.
                if (null != clickListener)
                    clickListener.onContentClick(helper.getLayoutPosition(), item);
            }
        });
    }

    public void notifyDataChange() {
        // Payload 0 sends every row through the icon-only path in convertPayloads, so text is not
        // rebound.
        notifyItemRangeChanged(0, getItemCount(), 0);
    }


    public void setAutoSignClickListener(IAutoSignClickListener clickListener) {
        this.clickListener = clickListener;
    }


    /**
     * 切换全选状态并返回切换后的状态
     *
     * @return state
     */
    public int selectAllData() {
        // Negation flips -1 to 1 and 1 to -1; clearing unselectItem means turning select-all on
        // starts with every row checked.
        selectAll *= -1;
        unselectItem.clear();
        notifyDataChange();
        return selectAll;
    }

    public void resetSelectAllData() {
        // Unlike selectAllData, this always ends with select-all off, whatever the previous value.
        selectAll = -1;
        unselectItem.clear();
        notifyDataChange();
    }

    //接口回调
    public interface IAutoSignClickListener {
        /**
         * checked is true when the row's position left unselectItem; selectItemSize is
         * unselectItem.size() after the change, the count of unselected positions.
         */
        void onCheckClick(YOneAIText yOneAIText, boolean checked, YOneAITextDesc item, int selectItemSize);

        void onContentClick(int position, YOneAITextDesc item);
    }

    public List<String> getUnselectItem() {
        // Returns the adapter's own list, not a copy, so changes by the caller alter which rows
        // show as checked.
        return unselectItem;
    }

    public int getSelectAll() {
        return selectAll;
    }

    public void configAIText(YOneAIText yOneAIText) {
        this.yOneAIText = yOneAIText;
    }


    public YOneAIText getConfigAIText() {
        return yOneAIText;
    }

    @Override
    public void setNewData(List<YOneAITextDesc> data) {
        super.setNewData(data);
        // With select-all on, selectAllData negates it, so new data arrives with select-all off
        // and every row refreshed; either way unselectItem ends up empty.
        if (selectAll > 0) {
            selectAllData();
        } else {
            unselectItem.clear();
        }
    }
}
