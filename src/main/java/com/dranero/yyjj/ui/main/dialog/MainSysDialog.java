/*
 * Modal message dialog with HTML content, a caller-chosen button image and an optional text
 * cancel. Both taps go to an OnMainDialogListener, which must dismiss the dialog because back
 * press and outside touch are disabled.
 */
package com.dranero.yyjj.ui.main.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranero.yyjj.R;
import com.dranero.yyjj.state.OnSafeClickListener;

public class MainSysDialog extends Dialog {
    TextView tv_content, tv_cancel;
    ImageView iv_btn;
    RelativeLayout rl_btn;
    String content;
    int btnRes;
    boolean showCancel;
    OnMainDialogListener listener;

    public MainSysDialog(Context context, String content, int btnRes, boolean showCancel, OnMainDialogListener listener) {
        super(context, R.style.CustomDialog);
        this.content = content;
        this.btnRes = btnRes;
        this.showCancel = showCancel;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_main_sys);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        tv_content = findViewById(R.id.tv_content);
        tv_cancel = findViewById(R.id.tv_cancel);
        rl_btn = findViewById(R.id.rl_btn);
        iv_btn = findViewById(R.id.iv_btn);
        // Content is not checked for emptiness here; DialogHelper skips the dialog before
        // construction when the content is empty.
        tv_content.setText(Html.fromHtml(content));
        iv_btn.setImageResource(btnRes);
        // When showCancel is false the cancel text is hidden, leaving the button container as the
        // only way out.
        tv_cancel.setVisibility(showCancel ? View.VISIBLE : View.GONE);
        tv_cancel.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                if (listener != null) {
                    listener.onCancelClick(MainSysDialog.this);
                }
            }
        });
        // The click listener is on the container rl_btn rather than iv_btn, so the whole button
        // area responds.
        rl_btn.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                if (listener != null) {
                    listener.onBtnClick(MainSysDialog.this);
                }
            }
        });
    }
}
