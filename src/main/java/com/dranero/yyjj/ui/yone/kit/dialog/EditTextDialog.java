/*
 * A modal dialog for editing one text slice under a length rule. setPreText must run before show:
 * it supplies the editor context and the slice description. onStart seeds the field with the
 * edited text, or else the AI text, or else the original. It then shows the original text and
 * builds a suggested range from the rule the context returns for the original's formatted length.
 * As the user types, the counter is recolored against that range, and each change is written back
 * into the slice description. Confirm re-checks the bounds and refuses out-of-range text with a
 * toast. On success it removes the slice from the context's illegal list, passes the raw text to
 * the callback, and dismisses.
 */
package com.dranero.yyjj.ui.yone.kit.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.dranero.yyjj.R;
import com.dranero.yyjj.state.OnSafeClickListener;
import com.dranero.yyjj.utils.ToastUtils;
import com.veltatix.base.utils.StringUtils;
import com.zentazo.edit_platform.YOneTransferCore;
import com.zentazo.edit_platform.YoneEditorContext;
import com.zentazo.edit_platform.vo.ResSubtitleCharLimitVo;

import java.util.List;

public class EditTextDialog extends Dialog {

    private TextView mSliceEditText;
    private View mIvTxtClose;
    private View mSelectedConfirm;
    private String preText;
    private TextView mPreText;
    private String adviceTip;
    private TextView mTvNowTip;
    private View mTvSelectedConfirm;
    private YOneTransferCore.YOneAITextDesc textDesc;
    private IEditTipTextDialogInfoCallback infoCallBack;
    private TextView mTvWarningTip;
    private YoneEditorContext mEditContext;
    /**
     * This rule is shared by the watcher, initView and confirm. The watcher looks it up only while
     * it is null, and initView and confirm replace it on each run.
     */
    ResSubtitleCharLimitVo mLimitVo;

    public EditTextDialog(Context context) {
        super(context, R.style.PostResultdialog);

    }

    /**
     * preText is a snapshot of the slice text taken at this call. The adviceTip set here is
     * replaced by initView whenever a rule is found.
     */
    public void setPreText(YoneEditorContext editContext, YOneTransferCore.YOneAITextDesc textDesc) {
        mEditContext = editContext;
        this.textDesc = textDesc;
        preText = textDesc.getSliceText();
        adviceTip = "建议" + preText.length() + "个";


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confim_layout);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        mPreText = findViewById(R.id.tv_text_pretext);
        mSliceEditText = findViewById(R.id.et_slice_editText);
        mTvNowTip = findViewById(R.id.tv_now_tip);
        mTvWarningTip = findViewById(R.id.tv_warning_tip);
        mIvTxtClose = findViewById(R.id.iv_input_txt_close);
        mSelectedConfirm = findViewById(R.id.iv_selected_confirm);
        mTvSelectedConfirm = findViewById(R.id.tv_selected_confirm);
        mSliceEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


                int length = StringUtils.formatOnlyTxt(s.toString()).length();

                // mPreText stays empty until initView fills it, which happens after the field is
                // seeded. So on the first show the seeding setText skips this block, and initView
                // colors the counter itself.
                if (mPreText.length() > 0) {
                    String preText = StringUtils.formatOnlyTxt(mPreText.getText().toString());
                    if (mLimitVo == null) {
                        // This lookup dereferences mEditContext, so setPreText must have supplied
                        // one.
                        mLimitVo = mEditContext.getLimitRule().findLimitVo(preText.length());
                    }

                    if (mLimitVo == null) {
                        return;

                    }
                    // For example, a formatted original of 10 with maxReduceChar 3 and
                    // maxExceedChar 4 gives a range of 7 to 14. An original of 2 with
                    // maxReduceChar 3 gives -1, which is clamped to 1.
                    int min = preText.length() - mLimitVo.maxReduceChar;
                    min = min > 0 ? min : 1;
                    int max = StringUtils.formatOnlyTxt((textDesc.getSliceText())).length() + mLimitVo.maxExceedChar;
                    // The live counter counts the formatOnlyTxt result, as confirm does.
                    if (length < min || length > max) {
                        mTvNowTip.setTextColor(Color.parseColor("#F44336"));
                    } else {
                        mTvNowTip.setTextColor(Color.parseColor("#16E029"));
                    }
                    mTvNowTip.setText("当前" + length + "字");

                }


            }

            @Override
            public void afterTextChanged(Editable s) {

                // Every change is stored on the slice description, including the text initView
                // seeds. Merely opening the dialog therefore sets the slice's edited text to the
                // formatted content.
                textDesc.setSliceEditText(s.toString());
            }
        });
        mIvTxtClose.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                dismiss();
            }
        });
        mSelectedConfirm.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                confirm();
            }
        });
        mTvSelectedConfirm.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                confirm();
            }
        });

    }

    private void confirm() {
        if (mEditContext != null) {
            String preText = String.valueOf(mPreText.getText());
            int preLength = StringUtils.formatOnlyTxt(preText).length();
            // The rule is re-fetched on every confirm, using the formatted length of the displayed
            // original.
            mLimitVo = mEditContext.getLimitRule().findLimitVo(preLength);
            // If no rule matches or the raw field is empty, no bounds are checked and the flow
            // continues to the illegal-list removal and the callback.
            if (mLimitVo != null && !TextUtils.isEmpty(mSliceEditText.getText())) {
                String newText = String.valueOf(mSliceEditText.getText());
                newText = StringUtils.formatOnlyTxt(newText);
                int max = preLength + mLimitVo.maxExceedChar;

                int min = preLength - mLimitVo.maxReduceChar;
                // Here min is not clamped. With an original of 2 and maxReduceChar 3, min is -1,
                // so this check is what rejects text whose formatted length is 0. The next check
                // cannot, because 0 < -1 is false.
                if (min <= 0 && newText.length() < 1) {
                    ToastUtils.show("修改的文本减少的过多，请调整");
                    return;
                }
                if (newText.length() < min) {
                    ToastUtils.show("修改的文本减少的过多，请调整");
                    return;
                }
                if (newText.length() > max) {
                    ToastUtils.show("修改的文本添加的过多，请调整");
                    return;
                }
            }

        }


        // This reads mEditContext directly, so it still requires the context when the block above
        // was skipped.
        List<YOneTransferCore.YOneAITextDesc> illegalTextDesc = mEditContext.getSliceSign().getIllegalTextDesc();
        if (illegalTextDesc.contains(textDesc)){
            illegalTextDesc.remove(textDesc);
        }
        if (infoCallBack != null) {
            // The callback receives the raw field text, not the formatted text that was measured.
            infoCallBack.callTipText(mSliceEditText.getText().toString());
        }
        dismiss();
    }


    @Override
    protected void onStart() {
        super.onStart();
        initView();
    }

    private void initView() {

        // The edited text wins, then the AI text, then the original slice text.
        String content = TextUtils.isEmpty(textDesc.getSliceEditText()) ? TextUtils.isEmpty(textDesc.getSliceAIText()) ? textDesc.getSliceText() : textDesc.getSliceAIText() : textDesc.getSliceEditText();
        content=StringUtils.formatOnlyTxt(content);
        // setText fires the watcher, so the afterTextChanged write-back happens here.
        mSliceEditText.setText(content);
        mTvNowTip.setText("当前" + content.length() + "字");
        mPreText.setText(StringUtils.formatOnlyTxt(preText));
        mLimitVo = mEditContext.getLimitRule().findLimitVo(StringUtils.formatOnlyTxt(preText).length());
        if (mLimitVo == null) {
            return;
        }
        int min = StringUtils.formatOnlyTxt(preText).length() - mLimitVo.maxReduceChar;
        min = min > 0 ? min : 1;
        int max = StringUtils.formatOnlyTxt(textDesc.getSliceText()).length() + mLimitVo.maxExceedChar;
        // The hint shows the formatted original length and the clamped min-max range. For example,
        // an original of 10 with maxReduceChar 3 and maxExceedChar 4 gives the range 7-14.
        adviceTip = "原文:" + StringUtils.formatOnlyTxt(textDesc.getSliceText()).length() + "字 建议字数:" + min + "-" + max;
        mTvWarningTip.setText(adviceTip);

        if (content.length() < min || content.length() > max) {
            mTvNowTip.setTextColor(Color.parseColor("#F44336"));
        } else {
            mTvNowTip.setTextColor(Color.parseColor("#16E029"));
        }
    }

    public void setTextTipInfoCallBack(IEditTipTextDialogInfoCallback infoCallBack) {
        this.infoCallBack = infoCallBack;
    }

    public interface IEditTipTextDialogInfoCallback {
        void callTipText(String text);
    }
}
