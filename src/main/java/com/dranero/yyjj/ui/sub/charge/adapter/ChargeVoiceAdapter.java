/*
 * Lists voice packages on the same card layout as the VIP list, showing price, character count and
 * description, and keeps one card highlighted. Unlike the other adapters it tracks the chosen
 * index in selectedPosition, so a card rebound after scrolling gains or loses the highlight by
 * position. refresh resets the choice to index 0 and reports that item through
 * OnItemClick.onSelect, and a tap reports the tapped item, reverts the previous holder and records
 * the new index.
 */
package com.dranero.yyjj.ui.sub.charge.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dranero.yyjj.R;
import com.dranero.yyjj.state.OnItemClick;
import com.dranero.yyjj.ui.sub.charge.vo.ChargeVoiceVo;

import java.util.List;

public class ChargeVoiceAdapter extends RecyclerView.Adapter<ChargeVoiceAdapter.ChargeHolder> {

    private List<ChargeVoiceVo> mList;
    private Context mContext;
    private OnItemClick<ChargeVoiceVo> chargeCallBack;
    private ChargeHolder chargeHolder;
    /**
     * Index of the chosen item; starts at 0 and is updated on each tap.
     */
    private int selectedPosition;


    public ChargeVoiceAdapter(Context context, OnItemClick<ChargeVoiceVo> chargeCallBack) {
        this.mContext = context;
        this.chargeCallBack = chargeCallBack;
    }

    public void refresh(List<ChargeVoiceVo> chargeVoiceVoList) {
        this.mList = chargeVoiceVoList;
        selectedPosition = 0;
        notifyDataSetChanged();
        // A null or empty list still clears the rows but reports nothing, since there is no
        // element 0.
        if (mList == null || mList.isEmpty()){
            return;
        }
        chargeCallBack.onSelect(mList.get(0), 0);
    }

    @NonNull
    @Override
    public ChargeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChargeHolder(LayoutInflater.from(mContext).inflate(R.layout.item_charge_vip, parent, false));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ChargeHolder holder, @SuppressLint("RecyclerView") int position) {
        ChargeVoiceVo chargeVoiceVo = mList.get(position);
        holder.tv_rmb.setText(chargeVoiceVo.getRmb());
        // Shows the point count with the character unit, for example a buyPoint of 5000 shows
        // 5000字.
        holder.tv_time.setText(String.format("%s字",chargeVoiceVo.getBuyPoint()));
        holder.tv_title.setText(chargeVoiceVo.getDescription());
        // Only a bind of the selected position gets the selected look.
        // Every other bind resets to the unselected look.
        if (position == selectedPosition) {
            // Binding the selected position also points chargeHolder at this holder, so the next
            // tap reverts the card now showing that item.
            chargeHolder = holder;
            select(holder);
        } else {
            unSelect(holder);
        }

        // The shared card layout has an original-price view that this list always hides.
        holder.tv_originalRmb.setVisibility(View.GONE);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chargeCallBack.onSelect(mList.get(position), position);
                if (chargeHolder != null) {
                    unSelect(chargeHolder);
                }
                chargeHolder = holder;
                // Recording the index lets later binds restore the highlight on whichever holder
                // shows this position.
                selectedPosition = position;
                select(holder);
            }
        });
    }

    /**
     * Unlike the VIP version, the title is not scaled and unSelect always uses the charge5
     * background.
     */
    private void select(ChargeHolder chargeHolder) {
        chargeHolder.ll_root.setBackgroundResource(R.mipmap.charge4);
        chargeHolder.tv_rmb_coin.setTextColor(Color.BLACK);
        chargeHolder.tv_rmb.setTextColor(Color.BLACK);
        chargeHolder.tv_time.setTextColor(Color.BLACK);
        chargeHolder.itemView.setScaleX(1.1f);
        chargeHolder.itemView.setScaleY(1.1f);
    }

    private void unSelect(ChargeHolder chargeHolder) {
        chargeHolder.ll_root.setBackgroundResource(R.mipmap.charge5);
        chargeHolder.tv_rmb_coin.setTextColor(Color.WHITE);
        chargeHolder.tv_rmb.setTextColor(Color.WHITE);
        chargeHolder.tv_time.setTextColor(Color.WHITE);
        chargeHolder.itemView.setScaleX(1f);
        chargeHolder.itemView.setScaleY(1f);
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    public static class ChargeHolder extends RecyclerView.ViewHolder {
        RelativeLayout ll_root;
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
