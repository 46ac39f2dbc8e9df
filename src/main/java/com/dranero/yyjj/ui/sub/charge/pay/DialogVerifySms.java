/*
 * Collects the SMS code in a dialog that cannot be cancelled and confirms the bound-card payment.
 * toPay sends the sign id and the order id that earlier steps stored in PayHelper, together with
 * the entered code. On success it waits two seconds, then clears loading, shows a success toast,
 * refreshes the user's recharge data and closes.
 */
package com.dranero.yyjj.ui.sub.charge.pay;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.alibaba.fastjson2.JSONObject;
import com.dranero.yyjj.R;
import com.dranero.yyjj.base.BaseActivity;
import com.dranero.yyjj.config.UserConfig;
import com.dranero.yyjj.net.RetrofitRequest;
import com.dranero.yyjj.net.config.Subscriber;
import com.dranero.yyjj.state.OnSafeClickListener;
import com.dranero.yyjj.utils.ToastUtils;

public class DialogVerifySms extends Dialog {

    private Activity mActivity;
    private AppCompatEditText editText;
    private TextView btn_pay;

    public DialogVerifySms(Activity activity) {
        super(activity, R.style.CustomDialog);
        mActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The back key and outside taps are disabled, so the dialog closes only through the close
        // icon or after a successful payment.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        setContentView(R.layout.pay_sms_verify);

        editText = findViewById(R.id.editText);

        btn_pay = findViewById(R.id.btn_pay);
        btn_pay.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                toPay();
            }
        });

        findViewById(R.id.iv_close).setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                dismiss();
            }
        });
    }

    // 确认支付
    private void toPay() {
        // An empty code stops here with a toast and sends no request. Any other input is sent
        // exactly as typed, with no length or format check.
        if (TextUtils.isEmpty(editText.getText())) {
            ToastUtils.show("请输入验证码");
            return;
        }
        String text = editText.getText().toString();

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", PayHelper.getInstance().getSignId());
        jsonObject.put("orderId", PayHelper.getInstance().getOrderInfo().getOrderId());
        jsonObject.put("phoneCode", text);

        if (mActivity instanceof BaseActivity) {
            ((BaseActivity) mActivity).showLoading();
        }

        RetrofitRequest.sendPostRequest("/recharge/sign/pay", jsonObject, new Subscriber<Object>() {
            @Override
            public void onResult(Object o) {
                // The success steps are posted to the main looper with a 2000 ms delay. They
                // therefore run on the UI thread, and the loading indicator stays visible for two
                // seconds after the server replies.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mActivity instanceof BaseActivity) {
                            ((BaseActivity) mActivity).hideLoading();
                        }
                        ToastUtils.show("支付成功");
                        UserConfig.getInstance().refreshRecharge();
                        dismiss();
                    }
                }, 2000);
            }

            @Override
            public void onAfterFailure(int code, String msg) {
                // On failure only loading is cleared. The dialog stays open with the entered code
                // so the user can try again.
                super.onAfterFailure(code, msg);
                if (mActivity instanceof BaseActivity) {
                    ((BaseActivity) mActivity).hideLoading();
                }
            }
        });
    }
}
