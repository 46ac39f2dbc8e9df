/*
 * Shows the chosen feedback pictures followed by an "add" cell while fewer than five are chosen.
 * Taps go to the OnSelectItem passed in: a picture reports its position and the add cell reports
 * -1. refresh swaps in a new list and redraws. getItemCount and getItemViewType both use
 * MAX_SELECT to decide whether the extra add cell exists, so the two must stay in step.
 */
package com.dranero.yyjj.ui.sub.feedback;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dranero.yyjj.R;
import com.dranero.yyjj.state.OnSafeClickListener;
import com.dranero.yyjj.state.OnSelectItem;
import com.dranero.yyjj.utils.glide.GlideLoadUtils;

import java.util.List;

public class FeedBackPicAdapter extends RecyclerView.Adapter<FeedBackPicHolder> {

    public List<String> mData;
    public Context mContext;

    private OnSelectItem<Integer> onSelectItem;

    public FeedBackPicAdapter(Context context, OnSelectItem<Integer> onSelectItem) {
       this.onSelectItem=onSelectItem;
       this.mContext = context;
    }
    /**
     * Keeps the caller's list reference itself, so later changes to that list only show after
     * another refresh or notify call.
     */
    public void refresh(List<String> mData) {
        this.mData = mData;
        notifyDataSetChanged();
    }

    @Override
    public FeedBackPicHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FeedBackPicHolder(LayoutInflater.from(mContext).inflate(R.layout.item_feedback_select, parent, false));
    }

    @Override
    public void onBindViewHolder(FeedBackPicHolder holder, final int position) {
        // Type 1 is the add cell, which has no URL and shows a fixed icon instead of a loaded
        // picture.
        if(getItemViewType(position)==1){
            holder.iv_select.setImageResource(R.mipmap.icon_feedback_select);
        }else{
            GlideLoadUtils.loadImage(mContext,mData.get(position),holder.iv_select);
        }

        int finalType = getItemViewType(position);
        holder.itemView.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                if (finalType == 1) {
                    // -1 lets the listener tell the add cell apart from any picture index, which
                    // is always 0 or more.
                    onSelectItem.onSelect(-1);
                } else {
                    onSelectItem.onSelect(position);
                }
            }
        });
    }




    @Override
    public int getItemViewType(int position) {
        if(mData!=null){
            // Example: with 3 pictures, positions 0 to 2 give 0 and position 3 gives 1, the add
            // cell; with 5 or more every position gives 0; a null list gives 1.
            if(mData.size()<MAX_SELECT&&position!=mData.size()){
                return 0;
            }else if(mData.size()<MAX_SELECT&&position==mData.size()){
                return 1;
            }else if(mData.size()>=MAX_SELECT){
                return 0;
            }
        }
        return 1;
    }
    private final int MAX_SELECT=5;
    @Override
    public int getItemCount() {
        // Example: 3 pictures give 4 items (3 plus the add cell); 5 or more are capped at 5, so
        // pictures past the fifth are never shown; a null list gives just the add cell.
        if(mData!=null){
            if(mData.size()<MAX_SELECT){
                return 1+mData.size();
            }else{
                return MAX_SELECT;
            }
        }
        return 1;
    }
}
