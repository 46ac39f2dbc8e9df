/*
 * Shows a dialog that cannot be closed with the back key or an outside touch, in one of two forms
 * chosen by the type given at construction: type 1 jumps to a URL taken from the user info, and
 * any other value jumps to the recharge page. onCreate picks the layout from the type, then wires
 * a close button that only dismisses and an action button that logs an analytics event, jumps,
 * finishes the host activity and dismisses.
 */
package com.dranero.yyjj.ui.yone.kit.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dranero.yyjj.R;
import com.dranero.yyjj.config.UserConfig;
import com.dranero.yyjj.state.OnSafeClickListener;
import com.dranero.yyjj.utils.JumpUtils;
import com.dranero.yyjj.utils.point.PointUtils;

/**
 * 非会员导出弹窗
 * 1：添加客服弹窗
 * 其他：充值弹窗
 */
public class ExportChargeDialog extends Dialog {
    Activity mActivity;
    int type;

    public ExportChargeDialog(Activity activity, int type) {
        super(activity, R.style.CustomDialog);
        mActivity = activity;
        this.type = type;
    }

    ImageView iv_close;
    ImageView export_charge_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With both flags off, the close button and the action button are the only ways out of the
        // dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        if (type == 1) {
            setContentView(R.layout.dialog_export_wx);
        } else {
            setContentView(R.layout.dialog_export_charge);
        }
        // Both layouts must contain these two ids; a missing one makes findViewById return null
        // and the next line throws.
        iv_close = findViewById(R.id.iv_close);
        export_charge_btn = findViewById(R.id.export_charge_btn);
        iv_close.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                dismiss();
            }
        });
        export_charge_btn.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                if (type == 1) {
                    PointUtils.send("export_dialog", "非会员导出弹窗添加客服点击");

                    // The destination comes from the user info stored in UserConfig, read at click
                    // time rather than when the dialog is built.
                    JumpUtils.jump(getContext(), UserConfig.getInstance().getUserInfo().getJumpUrl());
                } else {
                    PointUtils.send("export_dialog", "非会员导出弹窗充值页点击");

                    JumpUtils.jump(getContext(), "PAGE_CHARGE");

                }
                // The host activity is finished before dismissing, so leaving through the action
                // button also closes the screen that opened the dialog.
                mActivity.finish();
                dismiss();
            }
        });
    }
}
