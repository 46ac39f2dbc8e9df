/*
 * Modal charge prompt with optional HTML title and body, a close icon and an action button that
 * rocks back and forth in a loop. Both taps are forwarded to an OnMainDialogListener, which
 * decides whether to dismiss, because back press and outside touch are disabled. The shake
 * animation starts after the button is laid out and repeats until dismiss cancels its AnimatorSet.
 */
package com.dranero.yyjj.ui.main.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranero.yyjj.R;
import com.dranero.yyjj.config.UserConfig;
import com.dranero.yyjj.config.vo.UserVo;
import com.dranero.yyjj.state.OnSafeClickListener;

/**
 * @des 首页弹窗
 */
public class MainChargeDialog extends Dialog {
    TextView tv_content, tv_title;
    ImageView iv_btn, iv_tip;
    ImageView iv_close;
    OnMainDialogListener listener;
    String content, title;
    AnimatorSet animatorSet;

    /**
     * Leaves title null, so onCreate hides the title view.
     */
    public MainChargeDialog(Context context, String content, OnMainDialogListener listener) {
        super(context, R.style.CustomDialog);
        this.listener = listener;
        this.content = content;
    }

    public MainChargeDialog(Context context, String title, String content, OnMainDialogListener listener) {
        super(context, R.style.CustomDialog);
        this.title = title;
        this.listener = listener;
        this.content = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_main_charge);
        iv_btn = findViewById(R.id.iv_btn);
        iv_tip = findViewById(R.id.iv_tip);
        iv_close = findViewById(R.id.iv_close);
        tv_content = findViewById(R.id.tv_content);
        tv_title = findViewById(R.id.tv_title);
        // An empty title or body hides its view instead of leaving blank space, and both are
        // parsed as HTML.
        if (TextUtils.isEmpty(title)) {
            tv_title.setVisibility(View.GONE);
        } else {
            tv_title.setVisibility(View.VISIBLE);
            tv_title.setText(Html.fromHtml(title));
        }
        if (TextUtils.isEmpty(content)) {
            tv_content.setVisibility(View.GONE);
        } else {
            tv_content.setVisibility(View.VISIBLE);
            tv_content.setText(Html.fromHtml(content));
        }
        iv_close.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                if (listener != null) {
                    listener.onCancelClick(MainChargeDialog.this);
                }
            }
        });
        UserVo userInfo = UserConfig.getInstance().getUserInfo();
        // Only a user whose member flag is 0 gets the alternate tip image; members and a missing
        // user keep the layout's default image.
        if (userInfo != null && userInfo.getIsMember() == 0) {
            iv_tip.setImageResource(R.mipmap.dialog_main_charge_czshl);
        }
        // Posting delays the start until iv_btn is laid out, so getWidth and getHeight give a real
        // pivot instead of 0.
        iv_btn.post(() -> startShakeAnimation(iv_btn));
        iv_btn.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                if (listener != null) {
                    listener.onBtnClick(MainChargeDialog.this);
                }
            }
        });
    }

    //循环抖动动画
    private void startShakeAnimation(View view) {
        // Rotation amplitude in degrees. One cycle goes 0 → −3 → 3 → −3 → 0 in four 200 ms steps,
        // then holds at 0 for 300 ms, so the cycle takes 1100 ms.
        float p = 3;
        view.setPivotX(view.getWidth() / 2);
        view.setPivotY(view.getHeight() / 2);

        ObjectAnimator anim1 = ObjectAnimator.ofFloat(view, "rotation", 0, -p);
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(view, "rotation", -p, p);
        ObjectAnimator anim3 = ObjectAnimator.ofFloat(view, "rotation", p, -p);
        ObjectAnimator anim4 = ObjectAnimator.ofFloat(view, "rotation", -p, 0);

        anim1.setDuration(200);
        anim2.setDuration(200);
        anim3.setDuration(200);
        anim4.setDuration(200);
        // Animates from 0 to 0, acting purely as a pause between shakes.
        ObjectAnimator anim5 = ObjectAnimator.ofFloat(view, "rotation", 0,0);
        anim5.setDuration(300);
        animatorSet = new AnimatorSet();
        animatorSet.playSequentially(anim1, anim2, anim3, anim4, anim5);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            // AnimatorSet.cancel fires onAnimationCancel before onAnimationEnd, so this flag is
            // what stops onAnimationEnd from restarting the set after dismiss.
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                //取消时不再重新开始
                if (!canceled) {
                    animatorSet.start();
                }
            }
        });
        animatorSet.start();
    }

    @Override
    public void dismiss() {
        // animatorSet stays null until the posted start has run, so a dismiss before that point
        // skips the cancel.
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        super.dismiss();
    }
}
