/*
 * Creates a recharge order on the server, hands the returned order data to the UMPay cashier
 * plugin, and later asks the server whether that order was paid. One shared instance keeps the
 * trade number of the last order between toPay and getStatus, so onShow only queries once an order
 * has reached the plugin. A paid status clears that number, shows a toast, refreshes recharge data
 * and posts event 10 on EventBus. An unpaid first check gets exactly one retry after one second.
 */
package com.dranero.yyjj.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson2.JSONObject;
import com.dranero.yyjj.R;
import com.dranero.yyjj.base.BaseActivity;
import com.dranero.yyjj.config.UserConfig;
import com.dranero.yyjj.net.RetrofitRequest;
import com.dranero.yyjj.net.config.Subscriber;
import com.dranero.yyjj.ui.sub.charge.vo.OrderVo;
import com.veltatix.base.utils.LogUtils;
import com.umpay.apppaysdk.UMPayUnifyPayPlugin;
import com.umpay.apppaysdk.callback.UMPayListener;
import com.umpay.apppaysdk.pay.PayParams;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class PayUtils {

    /**
     * Created lazily on the first getInstance call and reused, so tradeNo survives between paying
     * and later onShow calls.
     */
    private static PayUtils utils;

    public enum PayType {
        ZFB(1),
        WX(2);

        /**
         * Integer sent to the server as the payType field.
         */
        private final int value;
        PayType(int value) {
            this.value = value;
        }
    }

    public enum PaySource {
        VIP(1),
        POINT(2),
        AGENT(3);

        /**
         * Integer sent to the server as the source field.
         */
        private final int value;
        PaySource(int value) {
            this.value = value;
        }
    }

    public static PayUtils getInstance() {
        if (utils == null) {
            utils = new PayUtils();
        }
        return utils;
    }

    /**
     * Overload that defaults the payment type to WX.
     */
    public void createOrder(Activity activity, int productId, PaySource source) {
        createOrder(activity, productId, PayType.WX, source);
    }

    public void createOrder(Activity activity, int productId, PayType payType, PaySource source) {
        JSONObject param = new JSONObject();
        param.put("id", productId);
        param.put("pageOrderType", "APP");
        param.put("payType", payType.value);
        param.put("source", source.value);
        // Loading is shown only for BaseActivity hosts; both callbacks below hide it again.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showLoading();
        }
        String url = "/recharge/create/order";
        RetrofitRequest.sendPostRequest(url, param, new Subscriber<OrderVo>() {
            @Override
            public void onResult(OrderVo data) {
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).hideLoading();
                }
                // Reached only when the order request succeeds, so the plugin is launched with
                // server-issued order data.
                toPay(activity, data);
            }

            @Override
            public void onAfterFailure(int code, String msg) {
                super.onAfterFailure(code, msg);
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).hideLoading();
                }
            }
        });
    }

    /**
     * Empty or null means no pending order; set in toPay, cleared to null once the server reports
     * it paid.
     */
    private String tradeNo = "";
    private void toPay(Activity activity, OrderVo orderVo) {
        tradeNo = orderVo.getOrderId();
        Map<String, String> mapResult = new HashMap<>(32);
        // The app id comes from a string resource, while the other keys come from the server's
        // OrderVo.
        mapResult.put(PayParams.APP_ID.getKey(), activity.getString(R.string.wx_id));
        mapResult.put(PayParams.MER_ID.getKey(), orderVo.getMerId());
        mapResult.put(PayParams.PAY_TYPE.getKey(), "WX");
        mapResult.put(PayParams.TIMESTAMP.getKey(), orderVo.getTimeStamp());
        mapResult.put(PayParams.TRADE_NO.getKey(), orderVo.getOrderId());
        mapResult.put(PayParams.PAY_SCHEMA.getKey(), "umpay");
        mapResult.put(PayParams.MINI_APP_ID.getKey(), orderVo.getAppId());
        mapResult.put(PayParams.PATH.getKey(), orderVo.getUrl());
        mapResult.put(PayParams.GH_ORIGINAL_ID.getKey(), orderVo.getUser());
        mapResult.put(PayParams.RETURN_TYPE.getKey(), "");
        mapResult.put(PayParams.RETURN_URL.getKey(), "");
        mapResult.put(PayParams.Amount.getKey(), String.valueOf(orderVo.getAmount()));
        mapResult.put(PayParams.GoodsInfo.getKey(), orderVo.getGoodsInf());
        // The plugin's result is only logged; payment is confirmed through getStatus instead.
        UMPayUnifyPayPlugin.INSTANCE.cashierPay(mapResult, new UMPayListener() {
            @Override
            public void onResult(String resultCode, String resultMsg) {
                LogUtils.d("xxxx" + resultCode + "----" + resultMsg);
            }

            @Override
            public Context getContext() {
                return activity;
            }

        });
    }

    public void onPayComplete(String status) {
    }

    /**
     * Starts a status check with first set to true, which permits one delayed retry.
     */
    public void onShow() {
        getStatus(true);
    }

    private void getStatus(boolean first) {
        if (TextUtils.isEmpty(tradeNo)) {
            return;
        }
        Map<String, Object> data = new HashMap<>();
        data.put("orderId", tradeNo);
        RetrofitRequest.sendGetRequest("/recharge/order/status", data, new Subscriber<JSONObject>() {
            @Override
            public void onResult(JSONObject result) {
                // A response without a status key ends the check without any retry.
                if (result == null || ! result.containsKey("status")) {
                    return;
                }
                // Status 1 means paid; clearing tradeNo makes later onShow calls return early. For
                // example, status 0 on the first call schedules getStatus(false) after 1000 ms,
                // and if that also returns 0 no further check is made.
                if (result.getIntValue("status") == 1) {
                    tradeNo = null;
                    ToastUtils.show("充值成功");
                    UserConfig.getInstance().refreshRecharge();
                    EventBus.getDefault().post(10);
                } else if (first) {
                    // not paid yet: check once more after a second
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getStatus(false);
                        }
                    }, 1000);
                }
            }
        });
    }
}
