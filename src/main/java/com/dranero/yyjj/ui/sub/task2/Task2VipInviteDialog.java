/*
 * Shows a non-cancellable VIP invite dialog. Its action button opens the page reached by the
 * "PAGE_ACTIVITY_WHEEL" key through JumpUtils, sends a tracking point and closes. Both buttons
 * close through the overridden dismiss, which posts TYPE_NEXT_DIALOG3 before the dialog goes away,
 * so the next dialog can follow.
 */
package com.dranero.yyjj.ui.sub.task2;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.dranero.yyjj.R;
import com.dranero.yyjj.state.OnSafeClickListener;
import com.dranero.yyjj.utils.JumpUtils;
import com.dranero.yyjj.utils.point.PointUtils;
import com.zentazo.lib_base.eventBus.EventCenter;

import org.greenrobot.eventbus.EventBus;

public class Task2VipInviteDialog extends AlertDialog {

    ImageView task2_btn_ljcy;
    ImageView btn_close;

    public Task2VipInviteDialog(@NonNull Context context) {
        super(context, R.style.CustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With cancel and outside-touch dismissal turned off, only the two buttons can close it,
        // and both go through dismiss.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_task2_vip_invite);
        btn_close = findViewById(R.id.btn_close);
        task2_btn_ljcy = findViewById(R.id.task2_btn_ljcy);
        btn_close.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                dismiss();
            }
        });
        task2_btn_ljcy.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // The page jump runs before dismiss, so the event is posted after navigation has
                // started.
                JumpUtils.jump(Task2VipInviteDialog.this.getContext(), "PAGE_ACTIVITY_WHEEL");
                PointUtils.send("TaskBtnVipInvite","充值活动vip用户点击-大转盘");
                dismiss();
            }
        });
    }

    /**
     * Each close posts the event here, whichever button triggered it.
     */
    @Override
    public void dismiss() {
        //充值弹框关闭后发送通知
        EventBus.getDefault().post(new EventCenter(EventCenter.TYPE_NEXT_DIALOG3));

        super.dismiss();
    }
}
