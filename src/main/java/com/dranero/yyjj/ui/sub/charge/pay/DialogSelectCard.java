/*
 * Shows a dialog that cannot be cancelled and lists the user's bound bank cards, then carries a
 * bound-card payment through to SMS verification. Tapping a card records it and asks PayHelper to
 * create an order. When PayHelper posts TYPE_ORDER_CREATED on EventBus, onEvent signs the recorded
 * card against that order, stores the returned sign id in PayHelper and replaces this dialog with
 * DialogVerifySms. The add-card row instead fetches the bank list and replaces this dialog with
 * DialogSelectBank.
 */
package com.dranero.yyjj.ui.sub.charge.pay;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson2.JSONObject;
import com.dranero.yyjj.R;
import com.dranero.yyjj.base.BaseActivity;
import com.dranero.yyjj.net.RetrofitRequest;
import com.dranero.yyjj.net.config.Subscriber;
import com.dranero.yyjj.state.OnSafeClickListener;
import com.dranero.yyjj.ui.sub.charge.pay.vo.BankItem;
import com.dranero.yyjj.ui.sub.charge.pay.vo.PayBindedCard;
import com.dranero.yyjj.ui.sub.charge.pay.vo.PaySignVo;
import com.dranero.yyjj.utils.ToastUtils;
import com.zentazo.lib_base.eventBus.EventCenter;
import com.dranero.yyjj.utils.glide.GlideLoadUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DialogSelectCard extends Dialog {

    /**
     * Host activity, used to inflate rows, to show or hide loading when it is a BaseActivity, and
     * as the owner of the follow-up dialogs.
     */
    private Activity activity;
    private List<PayBindedCard> mList;
    private RecyclerView recycler;
    private RelativeLayout rl_addCard;
    private BankAdapter bankAdapter;

    public DialogSelectCard(Activity activity, List<PayBindedCard> list) {
        super(activity, R.style.CustomDialog);
        mList = list;
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Neither the back key nor an outside tap closes the dialog. It ends only through the
        // close icon, the add-card path or a successful signing, and each of these calls dismiss,
        // which unregisters from EventBus.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        setContentView(R.layout.pay_select_card);

        recycler = findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        bankAdapter = new BankAdapter(activity, mList);
        recycler.setAdapter(bankAdapter);

        rl_addCard = findViewById(R.id.rl_addCard);
        rl_addCard.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                getBankList();
            }
        });

        findViewById(R.id.iv_close).setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                dismiss();
            }
        });

        // Registered last, after the adapter exists, because onEvent reads the adapter's
        // selection. Every exit path must undo this through dismiss or onDetachedFromWindow.
        EventBus.getDefault().register(this);
    }

    /**
     * Acts only on TYPE_ORDER_CREATED, which PayHelper posts after a successful order creation.
     * Other event types are ignored.
     */
    @Subscribe
    public void onEvent(EventCenter eventCenter) {
        if (eventCenter.getEventType() == EventCenter.TYPE_ORDER_CREATED) {
            sendSMS();
        }
    }

    // 发送短信
    private void sendSMS() {
        // Relies on a card having been tapped first, because that tap sets the selection and
        // starts the order whose creation triggers this call. The request pairs the card's id with
        // the order id PayHelper has just stored.
        PayBindedCard bindedCard = bankAdapter.getSelectPayBindItem();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", bindedCard.getId());
        jsonObject.put("orderId", PayHelper.getInstance().getOrderInfo().getOrderId());

        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showLoading();
        }

        RetrofitRequest.sendPostRequest("/recharge/sign", jsonObject, new Subscriber<PaySignVo>() {
            @Override
            public void onResult(PaySignVo paySignVo) {
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).hideLoading();
                }
                // DialogVerifySms reads this sign id from PayHelper when it pays, so the id is
                // stored before that dialog opens.
                PayHelper.getInstance().setSignId(paySignVo.getId());
                dismiss();
                new DialogVerifySms(activity).show();
            }

            @Override
            public void onAfterFailure(int code, String msg) {
                // On failure only the loading indicator is cleared, and the dialog stays open so
                // another card can be tapped.
                super.onAfterFailure(code, msg);
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).hideLoading();
                }
            }
        });
    }

    @Override
    public void dismiss() {
        EventBus.getDefault().unregister(this);
        super.dismiss();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The window can go away with the host activity without dismiss() being called.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    // 查询银行列表
    private void getBankList() {
        RetrofitRequest.sendGetRequest("/recharge/bank/list", null, new Subscriber<List<BankItem>>() {
            @Override
            public void onResult(List<BankItem> bankItemList) {
                // A null or empty list shows a toast and keeps this dialog open. Otherwise the
                // bank picker opens and this dialog closes.
                if (bankItemList != null && !bankItemList.isEmpty()) {
                    new DialogSelectBank(activity, bankItemList).show();
                    dismiss();
                } else {
                    ToastUtils.show("没有可选择的银行");
                }
            }
        });
    }

    private static class BankAdapter extends RecyclerView.Adapter<Holder> {

        private Activity mActivity;
        private List<PayBindedCard> mList;

        /**
         * The card tapped last. It is null until a tap and is read by sendSMS when the order event
         * arrives.
         */
        private PayBindedCard selectPayBindItem;

        public PayBindedCard getSelectPayBindItem() {
            return selectPayBindItem;
        }

        public BankAdapter(Activity activity, List<PayBindedCard> list) {
            mActivity = activity;
            mList = list;
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(mActivity).inflate(R.layout.pay_item_binded_card, viewGroup, false);
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int i) {
            PayBindedCard bindedCard = mList.get(i);
            // Shows the card name with the last four characters of the card id. For example, name
            // "X" with id "6222001234" gives "X(1234)". The id must have at least four characters
            // or substring throws.
            String number = bindedCard.getCardId().substring(bindedCard.getCardId().length() - 4);
            holder.tv_card.setText(String.format("%s(%s)", bindedCard.getCardName(), number));
            GlideLoadUtils.loadImage(mActivity, bindedCard.getIcon(), holder.iv_card);

            holder.itemView.setOnClickListener(new OnSafeClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    // The selection is recorded before the order request starts, so it is already
                    // set when the order event reaches sendSMS.
                    selectPayBindItem = bindedCard;
                    PayHelper.getInstance().createOrder(mActivity, bindedCard);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mList == null ? 0 : mList.size();
        }
    }

    private static class Holder extends RecyclerView.ViewHolder {

        ImageView iv_card;
        TextView tv_card;

        public Holder(@NonNull View itemView) {
            super(itemView);

            iv_card = itemView.findViewById(R.id.iv_card);
            tv_card = itemView.findViewById(R.id.tv_card);
        }
    }
}
