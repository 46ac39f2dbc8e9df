/*
 * Lists VIP plans with price, duration in months and description, marking the selected plan with a
 * different background, black text and a 1.1x scale. Like the points adapter, it remembers the
 * highlighted row by view holder and reports picks to a callback, here an OnItemClick that also
 * receives the position. refresh() swaps the list and reports the first plan at index 0 as the
 * default, but it does not clear chargeHolder, so position 0 is highlighted on bind only while no
 * holder has been stored yet.
 */
package com.dranero.yyjj.ui.sub.charge;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dranero.yyjj.R;
import com.dranero.yyjj.state.OnItemClick;
import com.dranero.yyjj.ui.sub.charge.vo.ChargeVipVo;

import java.util.List;

public class ChargeVipAdapter extends RecyclerView.Adapter<ChargeVipAdapter.ChargeHolder>{

    private Context mContext;
    private List<ChargeVipVo> mList;
    /**
     * Holder drawn as selected; set by the first bind of position 0 or by a tap, and never reset
     * inside this class.
     */
    private ChargeVipAdapter.ChargeHolder chargeHolder;
    private OnItemClick<ChargeVipVo> chargeCallBack;

    public ChargeVipAdapter(Context mContext,OnItemClick<ChargeVipVo> chargeCallBack){
        this.mContext = mContext;
        this.chargeCallBack = chargeCallBack;
    }

    public void refresh(List<ChargeVipVo> list){
        mList = list;
        notifyDataSetChanged();
        if (mList != null && !mList.isEmpty())
            chargeCallBack.onSelect(mList.get(0),0);
    }

    @NonNull
    @Override
    public ChargeVipAdapter.ChargeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChargeVipAdapter.ChargeHolder(LayoutInflater.from(mContext).inflate(R.layout.item_charge_vip,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull ChargeVipAdapter.ChargeHolder holder, final int position) {
        final ChargeVipVo chargeVipVo = mList.get(position);
        // getRmb() is handed to setText as it is, without the String.valueOf step the points
        // adapter uses.
        holder.tv_rmb.setText(chargeVipVo.getRmb());
        // Builds the duration label, e.g. an expireMonth of 12 gives "12个月".
        holder.tv_time.setText(String.format("%s个月", chargeVipVo.getExpireMonth()));
        holder.tv_title.setText(chargeVipVo.getDescription());

        if (chargeHolder == null && position == 0) {
            chargeHolder = holder;
            select(holder);
        } else {
            unSelect(holder);
        }

        // Only plans flagged 1 show the original price; OR-ing in the strike-through flag keeps
        // any paint flags already set.
        if (chargeVipVo.getIsOriginal() == 1){
            holder.tv_originalRmb.setVisibility(View.VISIBLE);
            holder.tv_originalRmb.setText(chargeVipVo.getOriginalRmb());
            holder.tv_originalRmb.setPaintFlags(holder.tv_originalRmb.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }else{
            // GONE, not INVISIBLE, so a plan without an original price takes no space for it, and
            // a reused holder does not keep the previous plan's old price on screen.
            holder.tv_originalRmb.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position captured at bind time picks the plan, so the reported plan and
                // index match what this row was bound with.
                chargeCallBack.onSelect(mList.get(position),position);
                if (chargeHolder != null) {
                    unSelect(chargeHolder);
                }
                chargeHolder = holder;
                select(holder);
            }
        });

    }

    private void select(ChargeVipAdapter.ChargeHolder holder) {
        holder.ll_root.setBackgroundResource(R.mipmap.charge4);
        holder.tv_rmb_coin.setTextColor(Color.BLACK);
        holder.tv_rmb.setTextColor(Color.BLACK);
        holder.tv_time.setTextColor(Color.BLACK);

        // Scaling the whole row makes the selected plan stand out; unSelect sets both scales back
        // to 1.0.
        holder.itemView.setScaleX(1.1f);
        holder.itemView.setScaleY(1.1f);
    }
    private void unSelect(ChargeVipAdapter.ChargeHolder holder) {
        holder.ll_root.setBackgroundResource(R.mipmap.charge5);
        holder.tv_rmb_coin.setTextColor(Color.WHITE);
        holder.tv_rmb.setTextColor(Color.WHITE);
        holder.tv_time.setTextColor(Color.WHITE);

        holder.itemView.setScaleX(1.0f);
        holder.itemView.setScaleY(1.0f);
    }

    @Override
    public int getItemCount() {
        return mList == null?0:mList.size();
    }

    public static class ChargeHolder extends RecyclerView.ViewHolder {
        LinearLayout ll_root;
        TextView tv_title;
        TextView tv_rmb_coin;
        TextView tv_rmb;
        TextView tv_time;
        TextView tv_originalRmb;

        public ChargeHolder(@NonNull View itemView) {
            super(itemView);
            ll_root = itemView.findViewById(R.id.ll_root);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_rmb_coin = itemView.findViewById(R.id.tv_rmb_coin);
            tv_rmb = itemView.findViewById(R.id.tv_rmb);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_originalRmb = itemView.findViewById(R.id.tv_originalRmb);
        }
    }
}
