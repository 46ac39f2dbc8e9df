/*
 * Starts a recharge payment and later checks whether it went through. createOrder posts the
 * product id, pay type and source to the server and keeps the returned order id in the shared
 * singleton. It then hands a PayType.WX order to the UMPay cashier SDK through toPay, or opens the
 * PayType.ZFB order URL outside the app. The outcome is not taken from the SDK callback, so the
 * caller must invoke onShow when the screen returns. getStatus then queries the order status by
 * the stored id and, on success, clears it, refreshes recharge data and posts an event.
 */
package com.dranero.yyjj.ui.sub.charge.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson2.JSONObject;
import com.dranero.yyjj.R;
import com.dranero.yyjj.base.BaseActivity;
import com.dranero.yyjj.base.WebViewActivity;
import com.dranero.yyjj.config.UserConfig;
import com.dranero.yyjj.net.RetrofitRequest;
import com.dranero.yyjj.net.config.Subscriber;
import com.dranero.yyjj.ui.sub.charge.vo.OrderVo;
import com.veltatix.base.utils.LogUtils;
import com.dranero.yyjj.utils.ToastUtils;
import com.umpay.apppaysdk.UMPayUnifyPayPlugin;
import com.umpay.apppaysdk.callback.UMPayListener;
import com.umpay.apppaysdk.pay.PayParams;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class WxPayUtils {

    private static WxPayUtils utils;

    /**
     * Lazily creates the one shared instance. tradeNo lives on it, so the order stored by
     * createOrder is still known when onShow is called later.
     */
    public static WxPayUtils getInstance() {
        if (utils == null) {
            utils = new WxPayUtils();
        }
        return utils;
    }


    /**
     * The loading indicator is shown only when the activity is a BaseActivity, and both callbacks
     * hide it under the same check. A pay type other than WX or ZFB only stores the order id and
     * starts no payment.
     */
    public void createOrder(final Activity activity, int productId, final PayType payType, PaySource source) {
        JSONObject map = new JSONObject();
        map.put("id", productId);
        map.put("pageOrderType", "APP");
        map.put("payType", payType.value);
        map.put("source", source.value);
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showLoading();
        }
        RetrofitRequest.sendPostRequest("/recharge/create/order", map, new Subscriber<OrderVo>() {
            @Override
            public void onResult(OrderVo result) {
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).hideLoading();
                }
                // Stored before branching, so the later status check can find this order even if
                // launching the payment fails.
                tradeNo = result.getOrderId();
                if (payType == PayType.WX) {
                    toPay(activity, payType, result);
                } else if (payType == PayType.ZFB) {
                    // If the URL cannot be parsed or no external activity handles ACTION_VIEW for
                    // it, the same URL is loaded in the in-app WebViewActivity instead.
                    try {
                        Uri uri = Uri.parse(result.getMainUrl());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        WebViewActivity.open(activity, result.getMainUrl(), "请稍后");
                    }
                }
            }

            @Override
            public void onAfterFailure(int code, String errorMsg) {
                super.onAfterFailure(code, errorMsg);
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).hideLoading();
                }
            }
        });
    }

    /**
     * Empty until an order is created and null after a successful status check; getStatus treats
     * both as nothing pending.
     */
    private String tradeNo = "";

    private void toPay(final Activity activity, PayType payType, OrderVo orderVo) {
        // Capacity 32 keeps the 13 entries put below under the resize threshold of 24 (32 × 0.75).
        Map<String, String> params = new HashMap<>(32);
        // 商户号
        params.put(PayParams.MER_ID.getKey(), orderVo.getMerId());

        // WX orders take the app id from the app's own string resource; otherwise the
        // server-supplied appId is used, which MINI_APP_ID also receives below.
        if (payType == PayType.WX) {
            // 微信 appid
            params.put(PayParams.APP_ID.getKey(), activity.getString(R.string.wx_id));
            // 支付类型
            params.put(PayParams.PAY_TYPE.getKey(), "WX");
        }
        else {
            params.put(PayParams.APP_ID.getKey(), orderVo.getAppId());
            params.put(PayParams.PAY_TYPE.getKey(), "ZFB");
        }
        // 签名时间戳
        params.put(PayParams.TIMESTAMP.getKey(), orderVo.getTimeStamp());

        // 商户订单号
        params.put(PayParams.TRADE_NO.getKey(), orderVo.getOrderId());

        // App应用跳转协议
        params.put(PayParams.PAY_SCHEMA.getKey(), "umpay");

        // 小程序对应的appid
        params.put(PayParams.MINI_APP_ID.getKey(), orderVo.getAppId());

        // 支付小程序页面路径
        params.put(PayParams.PATH.getKey(), orderVo.getUrl());

        // 小程序、服务号的原始ID
        params.put(PayParams.GH_ORIGINAL_ID.getKey(), orderVo.getUser());

        params.put(PayParams.RETURN_TYPE.getKey(), "");

        params.put(PayParams.RETURN_URL.getKey(), "");

        // Converted with String.valueOf because every value in this parameter map must be a
        // String.
        params.put(PayParams.Amount.getKey(), String.valueOf(orderVo.getAmount()));

        params.put(PayParams.GoodsInfo.getKey(), orderVo.getGoodsInf());

        // The listener's result is only logged; whether the payment succeeded is decided later by
        // the server status query in getStatus. getContext gives the SDK the activity that started
        // the order.
        UMPayUnifyPayPlugin.INSTANCE.cashierPay(params, new UMPayListener() {
            @Override
            public void onResult(String code, String message) {
                LogUtils.d("xxxx" + code + "----" + message);
            }

            @Override
            public Context getContext() {
                return activity;
            }
        });
    }


    public void onPayComplete(String retrun) {

    }


    /**
     * Starts a status check that may retry once; it does nothing when no order is pending.
     */
    public void onShow() {
        getStatus(true);
    }

    /**
     * Queries the status by the stored order id. There is no failure override, so a failed request
     * falls to the Subscriber's default handling and is not retried.
     */
    private void getStatus(final boolean isFirst) {
        if (TextUtils.isEmpty(tradeNo)) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("orderId", tradeNo);
        RetrofitRequest.sendGetRequest("/recharge/order/status", map, new Subscriber<JSONObject>() {
            @Override
            public void onResult(JSONObject result) {
                // A null result or a result without a status key is ignored, with no retry.
                if (result != null && result.containsKey("status")) {
                    int status = result.getIntValue("status");
                    // Status 1 is treated as success: clearing tradeNo makes any later onShow a
                    // no-op for this order, and the integer 10 is posted on the default EventBus.
                    if (status == 1) {
                        tradeNo = null;
                        ToastUtils.show("充值成功");
                        UserConfig.getInstance().refreshRecharge();
                        EventBus.getDefault().post(10);
                    } else if (isFirst) {
                        // 未完成时1秒后再查一次
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Passing false stops the chain, so one onShow leads to at most
                                // two status requests, one second apart.
                                getStatus(false);
                            }
                        }, 1000);
                    }
                }
            }
        });
    }


}
