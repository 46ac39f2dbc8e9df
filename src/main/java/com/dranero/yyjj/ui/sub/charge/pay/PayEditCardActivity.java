/*
 * Screen for entering a new bank card's details and signing the card against the order that
 * PayHelper already holds. initView requires the validity date only when the order's inputs
 * mention validDate. toPay checks the fields, posts them to the sign endpoint, stores the returned
 * sign id in PayHelper, posts TYPE_SIGN_SMS on EventBus and closes the screen.
 */
package com.dranero.yyjj.ui.sub.charge.pay;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.alibaba.fastjson2.JSONObject;
import com.dranero.yyjj.R;
import com.dranero.yyjj.base.BaseActivity;
import com.dranero.yyjj.net.RetrofitRequest;
import com.dranero.yyjj.net.config.Subscriber;
import com.dranero.yyjj.state.OnSafeClickListener;
import com.dranero.yyjj.ui.sub.charge.pay.vo.PaySignVo;
import com.dranero.yyjj.ui.sub.charge.vo.OrderVo;
import com.dranero.yyjj.utils.ToastUtils;
import com.zentazo.lib_base.eventBus.EventCenter;

import org.greenrobot.eventbus.EventBus;

public class PayEditCardActivity extends BaseActivity {

    private ImageView iv_back;

    // 银行卡query
    private AppCompatEditText edit_cardId;
    private AppCompatEditText edit_validDate;
    private AppCompatEditText edit_identityCode;
    private AppCompatEditText edit_cardHolder;
    private AppCompatEditText edit_phone;

    private LinearLayout ll_validDate;

    private TextView btn_pay;

    /**
     * True when the order's inputs contain validDate. It makes the date field visible, required
     * and part of the request.
     */
    private boolean isValidCard;
    /**
     * The order reference is taken once in onCreate. If PayHelper later stores a different order,
     * this screen does not see it.
     */
    private OrderVo orderInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_edit_card);

        // PayHelper must already hold a created order when this screen starts, because initView
        // reads the order's inputs at once.
        orderInfo = PayHelper.getInstance().getOrderInfo();

        initView();
    }

    private void initView() {
        iv_back = findViewById(R.id.iv_back);
        btn_pay = findViewById(R.id.btn_pay);
        ll_validDate = findViewById(R.id.ll_validDate);

        edit_cardId = findViewById(R.id.edit_cardId);
        edit_validDate = findViewById(R.id.edit_validDate);
        edit_identityCode = findViewById(R.id.edit_identityCode);
        edit_cardHolder = findViewById(R.id.edit_cardHolder);
        edit_phone = findViewById(R.id.edit_phone);

        // When inputs contain validDate the date becomes mandatory. Otherwise the date field keeps
        // the visibility set in the layout and is never checked or sent.
        if (orderInfo.getInputs().contains("validDate")) {
            isValidCard = true;
            edit_validDate.setVisibility(View.VISIBLE);
        } else {
            isValidCard = false;
        }

        iv_back.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                finish();
            }
        });

        btn_pay.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                toPay();
            }
        });
    }

    // 确认支付
    private void toPay() {
        // Fields are checked in screen order: card number, date when required, ID number, holder
        // name, phone. The first empty field shows its own toast and stops the method. No format
        // checks are made.
        Editable cardId = edit_cardId.getText();
        if (TextUtils.isEmpty(cardId)) {
            ToastUtils.show("请输入卡号");
            return;
        }

        // Read every time, but checked and sent only when isValidCard is true.
        Editable validDate = edit_validDate.getText();
        if (isValidCard) {
            if (TextUtils.isEmpty(validDate)) {
                ToastUtils.show("请输入信用卡有效期");
                return;
            }
        }

        Editable identityCode = edit_identityCode.getText();
        if (TextUtils.isEmpty(identityCode)) {
            ToastUtils.show("请输入身份证号");
            return;
        }

        Editable cardHolder = edit_cardHolder.getText();
        if (TextUtils.isEmpty(cardHolder)) {
            ToastUtils.show("请输入持卡人姓名");
            return;
        }

        Editable phone = edit_phone.getText();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show("请输入手机号");
            return;
        }

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("cardHolder", cardHolder.toString());
        jsonObject.put("cardId", cardId.toString());
        jsonObject.put("identityCode", identityCode.toString());
        jsonObject.put("phone", phone.toString());
        jsonObject.put("orderId", orderInfo.getOrderId());

        if (isValidCard) {
            jsonObject.put("validDate", validDate.toString());
            jsonObject.put("cvv2", "CVN2/CVV2");
        }

        // The BaseActivity loading indicator is cleared on both success and failure.
        showLoading();

        RetrofitRequest.sendPostRequest("/recharge/sign", jsonObject, new Subscriber<PaySignVo>() {
            @Override
            public void onResult(PaySignVo paySignVo) {
                hideLoading();
                // The sign id must be stored before posting the event, so listeners can read it.
                PayHelper.getInstance().setSignId(paySignVo.getId());
                // Whatever subscribes to TYPE_SIGN_SMS takes over the SMS step, and this screen
                // finishes right after posting.
                EventBus.getDefault().post(new EventCenter(EventCenter.TYPE_SIGN_SMS));
                finish();
            }

            @Override
            public void onAfterFailure(int code, String msg) {
                // On failure the screen stays open with the entered values so the user can correct
                // them.
                super.onAfterFailure(code, msg);
                hideLoading();
            }
        });
    }
}
