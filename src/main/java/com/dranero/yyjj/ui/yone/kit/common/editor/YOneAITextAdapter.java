/*
 * Binds each AI text entry to a row showing the text to use, its original text and a length hint.
 * The text to use is the edited text if present, else the AI text, else the original. After
 * setWordLimit loads a character-limit rule from the editor context, the hint shows an allowed
 * length range. Rows outside that range turn the hint red and are registered with the slice sign
 * as illegal. notifyDataChange rebinds every row so the check runs again.
 */
package com.dranero.yyjj.ui.yone.kit.common.editor;

import android.graphics.Color;
import android.text.TextUtils;
import android.widget.TextView;

import com.dranero.yyjj.R;
import com.veltatix.base.utils.StringUtils;
import com.veltatix.third.adpater.BaseSelectAdapter;
import com.veltatix.third.adpater.BaseViewHolder;
import com.zentazo.edit_platform.YOneTransferCore;
import com.zentazo.edit_platform.YoneEditorContext;
import com.zentazo.edit_platform.env.YoneCharLimitRule;
import com.zentazo.edit_platform.vo.ResSubtitleCharLimitVo;

/**
 * @Description: 文本列表
 */
public class YOneAITextAdapter extends BaseSelectAdapter<YOneTransferCore
        .YOneAITextDesc> {

    /**
     * Stays null until setWordLimit is called, and while it is null no length check is made.
     */
    private YoneCharLimitRule mLimitRule;
    private final YoneEditorContext yEditorContext;
    private YoneEditorContext.EditorMode editorMode;
    /**
     * When this is 2, a row whose chosen text is empty displays its formatted original text
     * instead.
     */
    private final int parentMode;
    private boolean isReset;

    public YOneAITextAdapter(int parentMode, YoneEditorContext yEditorContext) {
        super(R.layout.yone_view_edit_text_item);
        this.parentMode = parentMode;
        this.yEditorContext = yEditorContext;
    }

    @Override
    protected void convert(BaseViewHolder helper, YOneTransferCore
            .YOneAITextDesc item) {
        TextView txtslice = helper.getView(R.id.tv_txtslice_content);
        TextView txtWarning = helper.getView(R.id.tv_warning_txt);
        TextView txttime = helper.getView(R.id.tv_txtslice_duration);
        TextView txtSource = helper.getView(R.id.tv_source_txt);

        String txtSlice = StringUtils.formatOnlyTxt(TextUtils.isEmpty(item.getSliceEditText()) ?
                (TextUtils.isEmpty(item.getSliceAIText()) ? item.getSliceText() : item.getSliceAIText())
                : item.getSliceEditText());
        txtslice.setText(txtSlice);

        String txtOrign = StringUtils.formatOnlyTxt(item.getSliceText());
        txtSource.setText(txtOrign);

        // Default hint when no rule applies: the current length and the original length.
        String countHintText = "当前" + txtSlice.length() + "字,建议" +
                txtOrign.length() + "字左右";
        int originTxtLength = txtOrign.length();
        // The rule is picked by the original text's length.
        ResSubtitleCharLimitVo tmpRule = mLimitRule == null ? null : mLimitRule.findLimitVo(originTxtLength);

        if (mLimitRule != null && !txtSlice.isEmpty() && tmpRule != null) {
            // Example: original 20 characters, maxReduceChar 5, maxExceedChar 3 gives a range of
            // 15 to 23. If maxReduceChar is 20 or more, the minimum is clamped to 1.
            int minLimit = originTxtLength - tmpRule.maxReduceChar;
            if (minLimit <= 0) {
                minLimit = 1;
            }

            int maxLimit = originTxtLength + tmpRule.maxExceedChar;
            countHintText = "当前:" + txtSlice.length() + "字 建议字数:" + minLimit + "-" +
                    maxLimit;
            boolean accept = true;
            // Out-of-range text turns the hint red and adds the item to the sign's illegal list on
            // every such bind; empty text never reaches this check.
            if (txtslice.length() < minLimit || txtslice.length() > maxLimit) {
                txtWarning.setTextColor(Color.parseColor("#F44336"));
                accept = false;
                yEditorContext.getSliceSign().addIllegalTextDesc(item);
            }
            if (accept) {
                txtWarning.setTextColor(Color.WHITE);
            }
        } else {
            txtWarning.setTextColor(Color.WHITE);
        }

        // The hint is still worked out from the empty text, so it reports a current length of 0.
        if (parentMode == 2 && TextUtils.isEmpty(txtSlice)) {
            txtslice.setText(StringUtils.formatOnlyTxt(item.getSliceText()));
        }

        txtWarning.setText(countHintText);
    }

    public void notifyDataChange() {
        // Rebinds every row, which re-runs the limit check, for example after setWordLimit.
        notifyItemRangeChanged(0, getItemCount());
    }

    public void setWordLimit(YoneEditorContext editorContext) {
        mLimitRule = editorContext.getLimitRule();
        editorMode = editorContext.getEditorMode();
    }
}
