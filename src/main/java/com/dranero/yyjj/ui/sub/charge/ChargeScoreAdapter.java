/*
 * Shows point packages in a grid with one highlighted item and reports each selection to the
 * OnSelectItem callback supplied by the owning fragment. The highlighted row is remembered by its
 * view holder in chargeHolder, not by position. refresh() replaces the list, clears that holder so
 * the first row is highlighted on its next bind, and at once reports the first package so the
 * caller has a default before any tap.
 */
package com.dranero.yyjj.ui.sub.charge;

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

    private Context mContext;
    private List<ChargeScoreVo> mList;
    /**
     * Holder currently drawn as selected; null means the next bind of position 0 takes the
     * highlight.
     */
    private ChargeScoreAdapter.ChargeScoreHolder chargeHolder;
    private OnSelectItem<ChargeScoreVo> chargeCallBack;

    public ChargeScoreAdapter(Context mContext,OnSelectItem<ChargeScoreVo> chargeCallBack){
        this.mContext = mContext;
        this.chargeCallBack = chargeCallBack;
    }

    public void refresh(List<ChargeScoreVo> list){
        mList = list;
        // Clearing here is what lets position 0 be highlighted again once new data arrives.
        chargeHolder = null;
        notifyDataSetChanged();
        // On a null or empty list nothing is reported, so the caller keeps whatever selection it
        // held before.
        if (mList != null && !mList.isEmpty())
            chargeCallBack.onSelect(mList.get(0));
    }

    @NonNull
    @Override
    public ChargeScoreAdapter.ChargeScoreHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChargeScoreAdapter.ChargeScoreHolder(LayoutInflater.from(mContext).inflate(R.layout.item_charge_score,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull ChargeScoreAdapter.ChargeScoreHolder holder, int position) {
        final ChargeScoreVo chargeScoreVo = mList.get(position);
        // Point count and price are turned into text with String.valueOf before being shown.
        holder.tv_count.setText(String.valueOf(chargeScoreVo.getBuyPoint()));
        holder.tv_price.setText(String.valueOf(chargeScoreVo.getRmb()));
        holder.tv_title.setText(chargeScoreVo.getDescription());

        // Example: right after refresh the first bind of position 0 is highlighted; any later
        // bind, including position 0 again while a holder is stored, is drawn unselected.
        if (chargeHolder == null && position == 0) {
            chargeHolder = holder;
            select(holder);
        } else {
            unSelect(holder);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before restyling, so the fragment's selection updates even
                // when the tapped row was already highlighted.
                chargeCallBack.onSelect(chargeScoreVo);
                if (chargeHolder != null) {
                    unSelect(chargeHolder);
                }
                chargeHolder = holder;
                select(holder);
            }
        });
    }

    private void select(ChargeScoreAdapter.ChargeScoreHolder holder) {
        holder.ll_root.setBackgroundResource(R.mipmap.charge12);
    }

    private void unSelect(ChargeScoreAdapter.ChargeScoreHolder holder) {
        holder.ll_root.setBackgroundResource(R.mipmap.charge11);
    }

    @Override
    public int getItemCount() {
        return mList == null?0:mList.size();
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
