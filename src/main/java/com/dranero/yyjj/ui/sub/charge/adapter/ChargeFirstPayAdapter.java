/*
 * Shows a read-only list of first-payment items, each row pairing an icon loaded through
 * GlideLoadUtils with a line of text. The whole list is replaced by refresh, and rows hold no
 * selection or click state.
 */
package com.dranero.yyjj.ui.sub.charge.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dranero.yyjj.R;
import com.dranero.yyjj.ui.sub.charge.vo.FirstPayItem;
import com.dranero.yyjj.utils.glide.GlideLoadUtils;

import java.util.List;

public class ChargeFirstPayAdapter extends RecyclerView.Adapter<ChargeFirstPayAdapter.ChargeFirstPayHolder> {
    List<FirstPayItem> mList;

    /**
     * Replaces the list reference and redraws every row; a null list is accepted and yields zero
     * rows through getItemCount.
     */
    public void refresh(List<FirstPayItem> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ChargeFirstPayHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChargeFirstPayHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recharge_first_pay, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ChargeFirstPayHolder holder, int position) {
        FirstPayItem firstPayItem = mList.get(position);
        GlideLoadUtils.loadImage(holder.itemView.getContext(), firstPayItem.getIcon(), holder.iv_img);
        // Formatting with %s turns a null content into the text "null" rather than failing.
        holder.tv_content.setText(String.format("%s", firstPayItem.getContent()));
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    /**
     * Caches the icon and text views once per inflated row so binding does not search the layout
     * again.
     */
    static class ChargeFirstPayHolder extends RecyclerView.ViewHolder {
        ImageView iv_img;
        TextView tv_content;

        public ChargeFirstPayHolder(@NonNull View itemView) {
            super(itemView);
            iv_img = itemView.findViewById(R.id.iv_img);
            tv_content = itemView.findViewById(R.id.tv_content);
        }
    }
}
