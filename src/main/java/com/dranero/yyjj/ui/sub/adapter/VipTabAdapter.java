/*
 * Shows one VIP level's privileges as a list whose rows are built in code, not inflated from XML:
 * a 40dp icon above a small centred name. The adapter keeps its own copy of the data, filled by
 * notifyData. onCreateViewHolder builds the views and the Holder keeps references to them, so
 * onBindViewHolder only sets the text and starts a Glide load into the icon.
 */
package com.dranero.yyjj.ui.sub.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dranero.yyjj.ui.sub.vo.VipEquityVo;

import java.util.ArrayList;
import java.util.List;

/**
 * Privileges of the selected VIP level: icon over name.
 */
public class VipTabAdapter extends RecyclerView.Adapter<VipTabAdapter.Holder> {

    private final Context context;
    /**
     * Owned by the adapter. Callers' lists are copied in, so later changes to them do not reach
     * the rows until notifyData runs again.
     */
    private final List<VipEquityVo> list = new ArrayList<>();

    public VipTabAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the whole list and redraws every row. A null argument leaves the list empty, so the
     * list shows no rows.
     */
    public void notifyData(List<VipEquityVo> data) {
        list.clear();
        if (data != null) {
            list.addAll(data);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Converts 40dp to pixels, and the cast truncates. At density 2.0 this gives 80px and 20px
        // padding; at 0.75 it gives 30px, and the integer division 30 / 4 gives 7px padding.
        int size = (int) (40 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(size / 4, size / 4, size / 4, size / 4);
        ImageView icon = new ImageView(context);
        root.addView(icon, new LinearLayout.LayoutParams(size, size));
        TextView name = new TextView(context);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        name.setTextColor(Color.parseColor("#333333"));
        name.setGravity(Gravity.CENTER);
        root.addView(name);
        return new Holder(root, icon, name);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        VipEquityVo vo = list.get(position);
        holder.name.setText(vo.getName());
        // The icon is loaded on every bind because holders are recycled. Glide ties the load to
        // the adapter's context.
        Glide.with(context).load(vo.getIconUrl()).into(holder.icon);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        Holder(LinearLayout root, ImageView icon, TextView name) {
            super(root);
            this.icon = icon;
            this.name = name;
        }
    }
}
