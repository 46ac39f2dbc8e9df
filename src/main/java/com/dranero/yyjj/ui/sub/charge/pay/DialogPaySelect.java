/*
 * A bottom sheet for choosing how to pay. It lists the payment methods it is given and keeps one
 * selected, the first by default. On confirmation it either starts an order of type WX or ZFB
 * through WxPayUtils, or fetches the user's bound cards and opens DialogSelectCard. The sheet
 * closes right after confirmation, so the follow-up work relies on the saved activity rather than
 * on this dialog.
 */
package com.dranero.yyjj.ui.sub.charge.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranero.yyjj.R;
import com.dranero.yyjj.net.RetrofitRequest;
import com.dranero.yyjj.net.config.Subscriber;
import com.dranero.yyjj.state.OnSafeClickListener;
import com.dranero.yyjj.ui.sub.charge.pay.vo.PayBindedCard;
import com.dranero.yyjj.ui.sub.charge.pay.vo.PayListItem;

import java.util.List;

public class DialogPaySelect extends Dialog {

    private List<PayListItem> payListItemList;
    private RecyclerView recycler;
    private PayAdapter payAdapter;
    private TextView btn_pay;
    private PaySource paySource;
    /**
     * The id of the item being paid for and its price text. The id goes into the order; the price
     * is only displayed.
     */
    private int payId;
    private String payRmb;
    /**
     * Kept as an Activity because createOrder and the card dialog receive it directly, and they
     * run after this sheet has been dismissed.
     */
    private Activity activity;

    public DialogPaySelect(@NonNull Activity context, List<PayListItem> payListItemList, PaySource paySource, int payId, String payRmb) {
        super(context, R.style.BottomDialogAnimation);
        this.activity = context;
        this.payListItemList = payListItemList;
        this.paySource = paySource;
        this.payId = payId;
        this.payRmb = payRmb;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // The window attributes are copied, then set to full width, sized to the content and
        // pinned to the bottom. The transparent background means only the layout's own drawing
        // shows.
        final Window window = getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.BottomDialogAnimation);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.copyFrom(window.getAttributes());
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.BOTTOM;
            window.setAttributes(params);
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        setContentView(R.layout.pay_bottom_select);
        recycler = findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        payAdapter = new PayAdapter(getContext(), payListItemList);
        recycler.setAdapter(payAdapter);
        btn_pay = findViewById(R.id.btn_pay);
        btn_pay.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
               // Requires a non-empty list, because the selection index starts at 0 and is read
               // without a check.
               PayListItem payListItem= payAdapter.getSelectItem();
               // Ids map to methods: 1 and 2 create an order with PayType WX or ZFB, and 3 fetches
               // bound cards. Any other id does nothing but still closes the sheet.
               if(payListItem.getId()==1){
                   WxPayUtils.getInstance().createOrder(activity,payId,PayType.WX,paySource);
               }else if(payListItem.getId()==2){
                   WxPayUtils.getInstance().createOrder(activity,payId,PayType.ZFB,paySource);
               }else if(payListItem.getId()==3){
                   getBindedCard();
               }
               // The sheet closes at once. For id 3 the card request is still in flight, and its
               // callback shows the next dialog on the saved activity.
               dismiss();
            }
        });
        TextView tv_money = findViewById(R.id.tv_money);
        // The price text is shown exactly as it was passed in.
        tv_money.setText(payRmb);
        View iv_close = findViewById(R.id.iv_close);
        iv_close.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                dismiss();
            }
        });
    }

    private void getBindedCard() {
        RetrofitRequest.sendGetRequest("/recharge/card/list", null, new Subscriber<List<PayBindedCard>>() {
            @Override
            public void onResult(List<PayBindedCard> payBindedCardList) {
                // The reply list is handed to DialogSelectCard as received. By the time this runs,
                // the button handler has normally already dismissed the sheet.
                DialogSelectCard dialogSelectCard = new DialogSelectCard(activity, payBindedCardList);
                dialogSelectCard.show();
                dismiss();
            }
        });
    }

    /**
     * Tracks a single selected row by its position. selectPosition starts at 0, so the first
     * method is preselected.
     */
    private static class PayAdapter extends RecyclerView.Adapter<Holder> {

        private Context mContext;
        private List<PayListItem> mList;
        private int selectPosition = 0;

        public PayAdapter(Context context, List<PayListItem> list) {
            this.mContext = context;
            this.mList = list;
        }

        public PayListItem getSelectItem(){
            return mList.get(selectPosition);
        }
        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            View itemView = inflater.inflate(R.layout.pay_bottom_select_item, viewGroup, false);
            return new Holder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, final int curPosition) {
            PayListItem payListItem = mList.get(curPosition);
            holder.tv_pay_name.setText(payListItem.getName());
            // Icons follow the same id mapping as the pay button. For any other id the icon is not
            // set here.
            if (payListItem.getId() == 1) {
                holder.iv_pay_icon.setImageResource(R.mipmap.pay_wx_icon);
            } else if (payListItem.getId() == 2) {
                holder.iv_pay_icon.setImageResource(R.mipmap.pay_zfb_icon);
            } else if (payListItem.getId() == 3) {
                holder.iv_pay_icon.setImageResource(R.mipmap.pay_bank_icon);
            }
            holder.checkBox.setChecked(selectPosition == curPosition ? true : false);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a row moves the selection, then rebinds every row so that only the
                    // new row's checkbox stays checked.
                    selectPosition = curPosition;
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return mList == null ? 0 : mList.size();
        }
    }

    /**
     * Caches each row's icon, name and selection checkbox.
     */
    private static class Holder extends RecyclerView.ViewHolder {

        ImageView iv_pay_icon;
        TextView tv_pay_name;
        CheckBox checkBox;

        public Holder(@NonNull View itemView) {
            super(itemView);
            iv_pay_icon = itemView.findViewById(R.id.iv_pay_icon);
            tv_pay_name = itemView.findViewById(R.id.tv_pay_name);
            checkBox = itemView.findViewById(R.id.checkBox);
        }
    }

}
