/*
 * Dialog that shows the image-to-video rules with a confirm button and a close icon, forwarding
 * each tap to the OnMainDialogListener given at construction.
 */
package com.dranero.yyjj.ui.yone.home.drawer.img2video;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dranero.yyjj.R;
import com.dranero.yyjj.state.OnSafeClickListener;
import com.dranero.yyjj.ui.main.dialog.OnMainDialogListener;

import javax.validation.constraints.NotNull;

public class Img2VideoRuleDialog extends Dialog {
    OnMainDialogListener onMainDialogListener;

    /**
     * The annotation marks the listener as required, since both buttons call it without a check.
     */
    public Img2VideoRuleDialog(Context context, @NotNull OnMainDialogListener onMainDialogListener) {
        super(context, R.style.CustomDialog); // 设置dialog主题
        this.onMainDialogListener = onMainDialogListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_img2video_rule);

        ImageView btnConfirm = findViewById(R.id.btn_confirm);
        ImageView ivClose = findViewById(R.id.iv_close);
        btnConfirm.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // Confirm does not dismiss the dialog; the listener must close it if needed.
                onMainDialogListener.onBtnClick(Img2VideoRuleDialog.this);
            }
        });
        ivClose.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // Close notifies the listener before dismissing, the reverse of the reset tip
                // dialog's order, so the dialog is still showing during onCancelClick.
                onMainDialogListener.onCancelClick(Img2VideoRuleDialog.this);
                dismiss();
            }
        });
    }
}
