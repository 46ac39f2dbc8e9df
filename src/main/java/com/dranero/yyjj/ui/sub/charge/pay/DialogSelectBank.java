/*
 * A non-cancellable dialog listing banks; tapping one asks PayHelper to create an order for that
 * bank. While shown, it listens on the default EventBus. When an order-created event arrives, it
 * opens PayEditCardActivity and closes itself.
 */
package com.dranero.yyjj.ui.sub.charge.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranero.yyjj.R;
import com.dranero.yyjj.state.OnSafeClickListener;
import com.dranero.yyjj.ui.sub.charge.pay.vo.BankItem;
import com.zentazo.lib_base.eventBus.EventCenter;
import com.dranero.yyjj.utils.glide.GlideLoadUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DialogSelectBank extends Dialog {

    private List<BankItem> mList;
    private Activity activity;
    private RecyclerView recycler;
    public DialogSelectBank(@NonNull Activity context, List<BankItem> list) {
        super(context, R.style.CustomDialog);
        this.mList=list;
        this.activity=context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside taps do not close it, so the dialog stays up until the close
        // button is tapped or an order-created event arrives.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.pay_select_bank);
        recycler=findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        recycler.setAdapter(new BankAdapter(activity,mList));

        View iv_close=findViewById(R.id.iv_close);
        iv_close.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                dismiss();
            }
        });
        // Registration happens once the views exist. It is paired with the unregister in dismiss
        // or onDetachedFromWindow, so each shown dialog registers exactly once.
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onEvent(EventCenter eventCenter) {
        // Other event types are ignored. The card-editing screen is started from the dialog's
        // context, then dismiss closes the dialog and unregisters it.
        if (eventCenter.getEventType() == EventCenter.TYPE_ORDER_CREATED) {
            getContext().startActivity(new Intent(getContext(),PayEditCardActivity.class));
            dismiss();
        }
    }
    @Override
    public void dismiss() {
        // Unregistering before super.dismiss stops a closed dialog from receiving events. A window
        // removed with its activity skips this override and is handled in onDetachedFromWindow.
        EventBus.getDefault().unregister(this);
        super.dismiss();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The isRegistered check prevents a second unregister when dismiss has already run before
        // the window went away.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Inflates one row per bank, showing its name and icon. It holds the activity because both
     * image loading and PayHelper.createOrder take it.
     */
    private static class BankAdapter extends RecyclerView.Adapter<Holder>{
        private List<BankItem> mList;
        private Activity mActivity;

        public BankAdapter(Activity context,List<BankItem> list) {
            this.mActivity=context;
            this.mList=list;
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            LayoutInflater inflater=LayoutInflater.from(mActivity);
            View view=inflater.inflate(R.layout.pay_item_binded_card,viewGroup,false);
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int i) {
            final BankItem bankItem=mList.get(i);
            holder.tv_card.setText(bankItem.getName());
            GlideLoadUtils.loadImage(mActivity,bankItem.getIcon(),holder.iv_card);
            holder.itemView.setOnClickListener(new OnSafeClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    // Each tap starts an order for this bank. The dialog stays open and waits for
                    // the order-created event before moving on.
                    PayHelper.getInstance().createOrder(mActivity,bankItem);
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list shows no rows.
            return mList==null?0:mList.size();
        }
    }
    /**
     * Caches each row's bank icon and name views.
     */
    private static class Holder extends RecyclerView.ViewHolder{
        ImageView iv_card;
        TextView tv_card;
        public Holder(@NonNull View itemView) {
            super(itemView);
            iv_card=itemView.findViewById(R.id.iv_card);
            tv_card=itemView.findViewById(R.id.tv_card);
        }
    }
}
