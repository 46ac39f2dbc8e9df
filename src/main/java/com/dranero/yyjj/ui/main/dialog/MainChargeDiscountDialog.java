/*
 * Discount dialog that shows HTML tip text, a breathing charge button and an hh:mm:ss countdown
 * built from DialogVo.getCountDown() seconds. The dialog closes on the close icon, after launching
 * ChargeActivity, or when the timer finishes. dismiss stops and nulls both the timer and the
 * animation, so a later dismiss skips them.
 */
package com.dranero.yyjj.ui.main.dialog;

import android.animation.AnimatorSet;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranero.yyjj.R;
import com.dranero.yyjj.state.OnSafeClickListener;
import com.dranero.yyjj.ui.main.vo.DialogVo;
import com.dranero.yyjj.ui.sub.charge.ChargeActivity;
import com.dranero.yyjj.utils.UIUtils;
import com.dranero.yyjj.utils.point.PointUtils;

public class MainChargeDiscountDialog extends Dialog {
    DialogVo dialogVo;
    TextView tv_hour_l, tv_hour_r, tv_min_l, tv_min_r, tv_second_l, tv_second_r, tv_tips;
    ImageView iv_close, iv_btn;
    AnimatorSet animatorSet;
    CountDownTimer countDownTimer;

    public MainChargeDiscountDialog(Context context, DialogVo dialogVo) {
        super(context, R.style.CustomDialog);
        this.dialogVo = dialogVo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setContentView(R.layout.dialog_main_charge_discount);
        initView();
        // The timer starts after initView because every tick writes into the digit views found
        // there.
        startTimer(dialogVo.getCountDown());
    }

    private void initView() {
        tv_hour_l = findViewById(R.id.tv_hour_l);
        tv_hour_r = findViewById(R.id.tv_hour_r);
        tv_min_l = findViewById(R.id.tv_min_l);
        tv_min_r = findViewById(R.id.tv_min_r);
        tv_second_l = findViewById(R.id.tv_second_l);
        tv_second_r = findViewById(R.id.tv_second_r);
        iv_btn = findViewById(R.id.iv_btn);
        tv_tips = findViewById(R.id.tv_tips);
        iv_close = findViewById(R.id.iv_close);
        iv_close.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                PointUtils.send("MainChargeDiscountDialog", "打折弹窗点击关闭");
                dismiss();
            }
        });
        tv_tips.setText(Html.fromHtml(dialogVo.getContent()));
        iv_btn.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                PointUtils.send("MainChargeDiscountDialog", "打折弹窗点击去充值按钮");
                getContext().startActivity(new Intent(getContext(), ChargeActivity.class));
                dismiss();
            }
        });
        animatorSet = UIUtils.breathAnim(iv_btn);
    }

    @Override
    public void dismiss() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet = null;
        }
        super.dismiss();
    }

    private void startTimer(int second) {
        // The long multiplier keeps the millisecond total from overflowing int. For example,
        // 3,000,000 seconds × 1000 exceeds the int range but fits in a long.
        countDownTimer = new CountDownTimer(1000L * second, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Splits the remaining milliseconds into hours, minutes and seconds. For example,
                // 3,725,000 ms gives hour 3725000/3600000 = 1, min 125000/60000 = 2 and second
                // 5000/1000 = 5, which displays as 01:02:05.
                int hour = (int) (millisUntilFinished / 3600000);
                int min = (int) (millisUntilFinished % 3600000 / 60000);
                int second = (int) (millisUntilFinished % 60000 / 1000);
                setText(tv_hour_l,tv_hour_r,hour);
                setText(tv_min_l,tv_min_r,min);
                setText(tv_second_l,tv_second_r,second);
            }

            @Override
            public void onFinish() {
                // The dismiss is queued on a view's message queue rather than called directly
                // inside the timer's finish callback.
                iv_close.post(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                });
            }
        }.start();
    }

    private void setText(TextView tv_l,TextView tv_r,int time){
        // Splits a value into two digit views: 7 becomes "0" and "7", and 42 becomes "4" and "2".
        if(time<10){
            tv_l.setText("0");
            tv_r.setText(String.valueOf(time));
        }else{
            tv_l.setText(String.valueOf(time/10));
            tv_r.setText(String.valueOf(time%10));
        }
    }
}
