/*
 * Lists point packages with their point count, price and description, and keeps one row
 * highlighted as the current choice. refresh loads a list, clears the remembered highlighted
 * holder and reports element 0 to the OnSelectItem callback; the next bind of position 0 then
 * highlights that row. A tap reports the tapped item, swaps the previous holder's background to
 * the unselected image and highlights the tapped one, so chargeHolder is the one piece of state
 * shared by binding and clicks.
 */
package com.dranero.yyjj.ui.sub.charge.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dranero.yyjj.R;
import com.dranero.yyjj.state.OnSelectItem;
import com.dranero.yyjj.ui.sub.charge.vo.ChargeScoreVo;

import java.util.List;

public class ChargeScoreAdapter extends RecyclerView.Adapter<ChargeScoreAdapter.ChargeScoreHolder> {

    private List<ChargeScoreVo> mList;
    private Context mContext;
    private OnSelectItem<ChargeScoreVo> chargeCallBack;
    /**
     * Holder last given the selected background; null means position 0 may claim it on its next
     * bind.
     */
    private ChargeScoreHolder chargeHolder;


    public ChargeScoreAdapter(Context context, OnSelectItem<ChargeScoreVo> chargeCallBack) {
        this.mContext = context;
        this.chargeCallBack = chargeCallBack;
    }

    /**
     * Needs a non-null, non-empty list, since element 0 is read and reported as the default choice
     * right after the redraw is requested.
     */
    public void refresh(List<ChargeScoreVo> chargeScoreVoList) {
        this.mList = chargeScoreVoList;
        chargeHolder = null;
        notifyDataSetChanged();
        chargeCallBack.onSelect(mList.get(0));
    }

    @NonNull
    @Override
    public ChargeScoreHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChargeScoreHolder(LayoutInflater.from(mContext).inflate(R.layout.item_charge_score, parent, false));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ChargeScoreHolder holder, @SuppressLint("RecyclerView") int position) {
        ChargeScoreVo chargeScoreVo = mList.get(position);
        holder.tv_count.setText(String.valueOf(chargeScoreVo.getBuyPoint()));
        holder.tv_price.setText(String.valueOf(chargeScoreVo.getRmb()));
        holder.tv_title.setText(chargeScoreVo.getDescription());
        // Only position 0 can claim the highlight, and only while no holder has it; every other
        // bind resets the row to the unselected background.
        if (chargeHolder == null && position == 0) {
            chargeHolder = holder;
            select(holder);
        } else {
            unSelect(holder);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback receives the item captured for this bind before the highlight
                // moves.
                chargeCallBack.onSelect(chargeScoreVo);
                if (chargeHolder != null) {
                    unSelect(chargeHolder);
                }
                chargeHolder = holder;
                select(holder);
            }
        });
    }

    private void select(ChargeScoreHolder chargeHolder) {
        chargeHolder.ll_root.setBackgroundResource(R.mipmap.charge12);
    }

    private void unSelect(ChargeScoreHolder chargeHolder) {
        chargeHolder.ll_root.setBackgroundResource(R.mipmap.charge11);
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    public static class ChargeScoreHolder extends RecyclerView.ViewHolder {
        LinearLayout ll_root;
        TextView tv_count;
        TextView tv_price;
        TextView tv_title;

        public ChargeScoreHolder(@NonNull View itemView) {
            super(itemView);
            ll_root = itemView.findViewById(R.id.ll_root);
            tv_count = itemView.findViewById(R.id.tv_count);
            tv_price = itemView.findViewById(R.id.tv_price);
            tv_title = itemView.findViewById(R.id.tv_title);
        }
    }

}
