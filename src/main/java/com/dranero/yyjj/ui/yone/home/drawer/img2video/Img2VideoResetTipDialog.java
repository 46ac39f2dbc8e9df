/*
 * Confirmation dialog shown before a task is regenerated, displaying how many retries the item has
 * left. Both buttons dismiss the dialog first and then notify the OnMainDialogListener, so the
 * caller's callbacks run after it has closed.
 */
package com.dranero.yyjj.ui.yone.home.drawer.img2video;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dranero.yyjj.R;
import com.dranero.yyjj.state.OnSafeClickListener;
import com.dranero.yyjj.ui.main.dialog.OnMainDialogListener;
import com.dranero.yyjj.ui.yone.home.drawer.img2video.vo.Img2VideoItemVo;

public class Img2VideoResetTipDialog extends Dialog {
    Img2VideoItemVo item;
    TextView tv_count;
    TextView tv_msg_left;
    ConstraintLayout btn_right;
    OnMainDialogListener onMainDialogListener;

    public Img2VideoResetTipDialog(Context context, Img2VideoItemVo item, OnMainDialogListener onMainDialogListener) {
        super(context, R.style.PostResultdialog);
        this.item = item;
        this.onMainDialogListener = onMainDialogListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.img2video_reset_tip_dialog);
        tv_count = findViewById(R.id.tv_count);
        tv_msg_left = findViewById(R.id.tv_msg_left);
        btn_right = findViewById(R.id.btn_right);
        // The count is read when the dialog is first created, so 3 remaining retries shows as
        // "(3)", and later changes to the item are not reflected.
        tv_count.setText(String.format("(%s)", item.getSurplusRepeatNum()));
        // The left text acts as the cancel button and the right layout as the confirm button.
        tv_msg_left.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
               Img2VideoResetTipDialog.this.dismiss();
               onMainDialogListener.onCancelClick(Img2VideoResetTipDialog.this);
            }
        });
        btn_right.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                Img2VideoResetTipDialog.this.dismiss();
                onMainDialogListener.onBtnClick(Img2VideoResetTipDialog.this);
            }
        });
    }
}
