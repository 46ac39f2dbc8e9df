/*
 * A process-wide singleton that carries the state of one recharge payment across dialogs and
 * screens. showPaySelect stores the source, id and amount, then loads the pay channels into
 * DialogPaySelect. The createOrder overloads build a bank-card order request from those fields; on
 * success they store the returned order and post TYPE_ORDER_CREATED on EventBus. Later steps read
 * back the stored order and the sign id set during signing, so showPaySelect must run before
 * createOrder, and createOrder must succeed before getOrderInfo is read.
 */
package com.dranero.yyjj.ui.sub.charge.pay;

import android.app.Activity;

import com.alibaba.fastjson2.JSONObject;
import com.dranero.yyjj.base.BaseActivity;
import com.dranero.yyjj.net.RetrofitRequest;
import com.dranero.yyjj.net.config.Subscriber;
import com.dranero.yyjj.ui.sub.charge.pay.vo.BankItem;
import com.dranero.yyjj.ui.sub.charge.pay.vo.PayBindedCard;
import com.dranero.yyjj.ui.sub.charge.pay.vo.PayListItem;
import com.dranero.yyjj.ui.sub.charge.vo.OrderVo;
import com.dranero.yyjj.utils.ToastUtils;
import com.zentazo.lib_base.eventBus.EventCenter;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class PayHelper {

    // 支付来源
    private PaySource paySource;
    // 大Id
    private int payId;
    // 充值金额
    private String payRmb;
    // 订单详情
    private OrderVo orderVo;
    // 签约id
    private int signId;
    // 支付方式
    private PayType payType;

    private PayHelper() {

    }

    /**
     * The JVM initializes this holder class only on the first getInstance call, which creates the
     * single instance lazily without explicit locking.
     */
    private static class PayHelperFactory {
        private static final PayHelper INSTANCE = new PayHelper();
    }

    public static PayHelper getInstance() {
        return PayHelperFactory.INSTANCE;
    }

    public void showPaySelect(Activity activity, PaySource paySource, int payId, String payRmb) {
        this.paySource = paySource;
        this.payId = payId;
        this.payRmb = payRmb;

        getPayList(activity);
    }

    public void getPayList(Activity activity) {
        RetrofitRequest.sendGetRequest("/recharge/pay/list", null, new Subscriber<ArrayList<PayListItem>>() {
            @Override
            public void onResult(ArrayList<PayListItem> payListItems) {
                // A null or empty channel list shows a toast and opens no dialog.
                if (payListItems != null && !payListItems.isEmpty()) {
                    new DialogPaySelect(activity, payListItems, paySource, payId, payRmb).show();
                } else {
                    ToastUtils.show("暂无支付渠道");
                }
            }
        });
    }

    /**
     * Returns null until createOrder succeeds, and each success replaces the previous order.
     */
    public OrderVo getOrderInfo() {
        return orderVo;
    }

    public int getSignId() {
        return signId;
    }

    public void setSignId(int signId) {
        this.signId = signId;
    }

    // 已申请的银行卡支付
    public void createOrder(Activity activity, PayBindedCard bindedCard) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", payId);
        jsonObject.put("pageOrderType", "APP");
        jsonObject.put("payType", 3);
        jsonObject.put("source", paySource.value);
        // Card type 2 maps to CREDITCARD and any other value to DEBITCARD. This overload also
        // sends the bound card's card id.
        jsonObject.put("bankPayType", bindedCard.getCardType() == 2 ? "CREDITCARD" : "DEBITCARD");
        jsonObject.put("gateId", bindedCard.getCardCode());
        jsonObject.put("cardId", bindedCard.getCardId());

        createOrder(activity, jsonObject);
    }

    // 第一次银行卡支付
    public void createOrder(Activity activity, BankItem bankItem) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", payId);
        jsonObject.put("pageOrderType", "APP");
        jsonObject.put("payType", 3);
        jsonObject.put("source", paySource.value);
        // Here isCredit 1 maps to CREDITCARD and any other value to DEBITCARD. Unlike the
        // bound-card overload, no card id is sent.
        jsonObject.put("bankPayType", bankItem.getIsCredit() == 1 ? "CREDITCARD" : "DEBITCARD");
        jsonObject.put("gateId", bankItem.getCode());

        createOrder(activity, jsonObject);
    }

    // 创建订单
    private void createOrder(Activity activity, JSONObject jsonObject) {

        // Both public overloads end here and share the loading handling and the order storage. The
        // loading calls run only when the caller is a BaseActivity.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showLoading();
        }

        RetrofitRequest.sendPostRequest("/recharge/create/order", jsonObject, new Subscriber<OrderVo>() {
            @Override
            public void onResult(OrderVo orderVo) {
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).hideLoading();
                }
                // The order is stored before the event is posted because subscribers such as
                // DialogSelectCard read it through getOrderInfo.
                PayHelper.this.orderVo = orderVo;
                EventBus.getDefault().post(new EventCenter(EventCenter.TYPE_ORDER_CREATED));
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
}
