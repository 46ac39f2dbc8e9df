/*
 * A full-width modal dialog for editing the text of one caption clip under a length rule. The
 * editor context comes from the constructor. setPreText must run before show to give the UI clip
 * and its slice description. onCreate selects the explain option and disables the other option's
 * row, so that choice cannot be changed. Typing recolors the counter against the rule's range and
 * writes the text into the slice description. Confirm validates the formatted length, pushes the
 * raw text into the engine's caption clip and the UI clip's display name, and reports the UI clip
 * to the callback.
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dranero.yyjj.R;
import com.dranero.yyjj.state.OnSafeClickListener;
import com.dranero.yyjj.utils.ToastUtils;
import com.veltatix.base.utils.SizeUtils;
import com.veltatix.base.utils.StringUtils;
import com.veltatix.base.utils.YOneLogger;
import com.veltatix.engine.bean.ClipInfo;
import com.veltatix.engine.bean.MeicamCaptionClip;
import com.veltatix.myvideo.ui.bean.BaseUIClip;
import com.zentazo.edit_platform.YOneTransferCore;
import com.zentazo.edit_platform.YoneEditorContext;
import com.zentazo.edit_platform.vo.ResSubtitleCharLimitVo;

public class SwithEditTextDialog extends Dialog {

    private TextView mSliceEditText;
    private View mIvTxtClose;
    private View mSelectedConfirm;
    private String preText;
    private ViewGroup mVgPre;
    private String adviceTip;
    private TextView mTvNowTip;
    private View mTvSelectedConfirm;
    private YOneTransferCore.YOneAITextDesc textDesc;
    private ISwitchLogicDialogInfoCallback infoCallBack;
    private ResSubtitleCharLimitVo mLimitVo;
    /**
     * This context is used without a null check in the watcher, callTipText and initView, so the
     * constructor must receive a non-null one.
     */
    private final YoneEditorContext mEditContext;
    private ViewGroup mVgExplain;
    private CheckBox mCbExplain;
    private CheckBox mCbPre;

    private TextView mTvWarningTip;
    /**
     * The clip being edited. callTipText locates the engine's caption by this clip's track index
     * and in-point.
     */
    private BaseUIClip handleUIClip;

    public SwithEditTextDialog(Context context, YoneEditorContext editContext) {
        super(context, R.style.PostResultdialog);
        mEditContext = editContext;
    }

    /**
     * Both arguments must be set before show, since initView and the watcher read textDesc and
     * preText.
     */
    public void setPreText(BaseUIClip uiClip, YOneTransferCore.YOneAITextDesc textDesc) {
        this.handleUIClip=uiClip;
        this.textDesc = textDesc;
        preText = textDesc.getSliceText();
        adviceTip = "建议" + preText.length() + "个";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        View decorView = window.getDecorView();
        // The window is stretched to match the parent, with 12dp of decor padding on each side.
        decorView.setPadding(SizeUtils.dp2px(12), 0, SizeUtils.dp2px(12), 0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width=WindowManager.LayoutParams.MATCH_PARENT;
        attributes.horizontalMargin=0;
        window.setAttributes(attributes);
        setContentView(R.layout.dialog_switch_confim_layout);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        mVgPre = findViewById(R.id.ll_title_pre);
        mVgExplain = findViewById(R.id.ll_title_explain);
        mCbExplain =findViewById(R.id.cb_ex);
        mCbPre=findViewById(R.id.cb_pre);
        mSliceEditText = findViewById(R.id.et_slice_editText);
        mTvNowTip = findViewById(R.id.tv_now_tip);
        mTvWarningTip = findViewById(R.id.tv_warning_tip);
        mIvTxtClose = findViewById(R.id.iv_input_txt_close);
        mSelectedConfirm = findViewById(R.id.iv_selected_confirm);
        mTvSelectedConfirm = findViewById(R.id.tv_selected_confirm);
        mVgPre.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                 doSwitchCheckBox(0);
            }
        });
        mVgExplain.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                doSwitchCheckBox(1);
            }
        });
        // performClick runs the listener registered just above, so the explain option starts
        // checked. The pre row is then disabled, so tapping it does nothing.
        mVgExplain.performClick();
        mVgPre.setEnabled(false);
        mSliceEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter uses the formatOnlyTxt result, as doLogic does.
                int length = StringUtils.formatOnlyTxt(s.toString()).length();

               // If no rule exists for the length, mLimitVo stays null and the field access
               // throws. The catch logs the exception, and the counter keeps its previous text and
               // color.
               try {
                   if (mLimitVo==null){
                       mLimitVo = mEditContext.getLimitRule().findLimitVo(StringUtils.formatOnlyTxt(preText).length());

                   }
                    int preLength = StringUtils.formatOnlyTxt(preText).length();
                   int min = preLength - mLimitVo.maxReduceChar;
                   min=min>0?min:1;
                   int max =StringUtils.formatOnlyTxt( (textDesc.getSliceText())).length() + mLimitVo.maxExceedChar;

                   if (length < min || length > max) {
                       mTvNowTip.setTextColor(Color.parseColor("#F44336"));
                   } else {
                       mTvNowTip.setTextColor(Color.parseColor("#16E029"));
                   }
                   mTvNowTip.setText("当前" + length + "字");
               }catch (Exception e){
                   YOneLogger.e(e);
               }

            }

            @Override
            public void afterTextChanged(Editable s) {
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
                doLogic();
            }
        });
        mTvSelectedConfirm.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                doLogic();
            }
        });

    }
    /**
     * Nothing happens unless an editor context is present. With an empty field, the dialog only
     * dismisses. A failed bound check shows a toast and returns, leaving the dialog open for
     * correction.
     */
    private void doLogic() {
        if (mEditContext != null) {
            if (!TextUtils.isEmpty(mSliceEditText.getText())) {
                mLimitVo = mEditContext.getLimitRule().findLimitVo(StringUtils.formatOnlyTxt(preText).length());

               // If no rule matches, the bounds are skipped and the text is applied unchecked.
               if (mLimitVo != null && !TextUtils.isEmpty(mSliceEditText.getText())){
                   String newText = String.valueOf(mSliceEditText.getText());
                   newText = StringUtils.formatOnlyTxt(newText);
                   int newLength = newText.length();

                   // Bounds use the formatted preText length, the same length the rule is looked
                   // up by. Example: 10 characters with maxExceedChar 4 and
                   // maxReduceChar 3 allow 7 to 14.
                   int max = StringUtils.formatOnlyTxt(preText).length()+ mLimitVo.maxExceedChar;

                   int min = StringUtils.formatOnlyTxt(preText).length()- mLimitVo.maxReduceChar;
                   // min is not clamped here. With an original of 2 and maxReduceChar 3, min is
                   // -1, and this check alone rejects a formatted length of 0.
                   if (min<=0&&newLength<1){
                       ToastUtils.show("修改的文本减少的过多，请调整");
                       return;
                   }
                   if (newLength<min){
                       ToastUtils.show("修改的文本减少的过多，请调整");
                       return;
                   }
                   if (newLength>max){
                       ToastUtils.show("修改的文本添加的过多，请调整");
                       return;
                   }
               }
                // The engine and the UI clip receive the raw field text, although the formatted
                // text is what was measured.
                callTipText(mSliceEditText.getText().toString());

                if (infoCallBack != null) {
                    // This runs only after the text has been applied, so the callback sees the
                    // clip's updated display name.
                    infoCallBack.callLogic(handleUIClip);
                }
            }
             dismiss();
        }

    }

    /**
     * 0 selects the pre option, and any other value selects explain. The unselected row is dimmed
     * to 0.3 alpha and its checkbox is cleared.
     */
    private void doSwitchCheckBox(int position) {
        if (position ==0){
            mVgExplain.setAlpha(0.3f);
            mVgPre.setAlpha(1f);
            mCbExplain.setChecked(false);
            mCbPre.setChecked(true);
        }else {
            mVgPre.setAlpha(0.3f);
            mVgExplain.setAlpha(1f);
            mCbExplain.setChecked(true);
            mCbPre.setChecked(false);
        }
    }

    private void callTipText(String text) {
        ClipInfo clipinfo = mEditContext.getEditorEngine().getCaptionStickerData(handleUIClip.getTrackIndex(),handleUIClip.getInPoint());
        // Only a MeicamCaptionClip found at that track and in-point gets its engine text changed.
        // The display name below is set regardless.
        if (clipinfo instanceof MeicamCaptionClip){
            MeicamCaptionClip captionClip = (MeicamCaptionClip) clipinfo;
            mEditContext.getEditorEngine().changeCaptionText(captionClip,text);
        }
        handleUIClip.setDisplayName(text);
    }


    @Override
    protected void onStart() {
        super.onStart();
        initView();
    }

    private void initView() {
        // The setText that follows fires the watcher, which rewrites this counter from the new
        // text's formatted length.
        mTvNowTip.setText("当前" + mSliceEditText.getText().length() + "字");
        mSliceEditText.setText(TextUtils.isEmpty(textDesc.getSliceEditText()) ? TextUtils.isEmpty(textDesc.getSliceAIText()) ? textDesc.getSliceText() : textDesc.getSliceAIText() : textDesc.getSliceEditText());
        // Here the rule and the bounds use the raw lengths of preText and the slice text, while
        // the watcher and doLogic use formatted lengths.
        mLimitVo = mEditContext.getLimitRule().findLimitVo(preText.length());
        if (mLimitVo == null) {
            return;
        }
        // For example, an original of 10 with maxReduceChar 3 and maxExceedChar 4 gives a hint
        // range of 7-14. An original of 2 gives -1, which is clamped to 1.
        int min = preText.length() - mLimitVo.maxReduceChar;
        min=min>0?min:1;
        int max = (textDesc.getSliceText()).length() + mLimitVo.maxExceedChar;
        adviceTip = "原文:" + textDesc.getSliceText().length() + "字 建议字数:" + min + "-" + max;
        mTvWarningTip.setText(adviceTip);

        if (mSliceEditText.getText().length() < min || mSliceEditText.getText().length() > max) {
            mTvNowTip.setTextColor(Color.parseColor("#F44336"));
        } else {
            mTvNowTip.setTextColor(Color.parseColor("#16E029"));
        }
    }

    public void setSwitchLogicCallBack(ISwitchLogicDialogInfoCallback infoCallBack) {
        this.infoCallBack = infoCallBack;
    }

    public interface ISwitchLogicDialogInfoCallback {
        void callLogic(BaseUIClip uiClip);
    }
}
