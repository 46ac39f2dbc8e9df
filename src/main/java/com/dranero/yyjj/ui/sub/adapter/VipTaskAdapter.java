/*
 * Lists the tasks towards the next VIP level, using rows built in code. Each row has a name and
 * description stacked on the left and a state label on the right. notifyData copies the caller's
 * list and redraws all rows. onCreateViewHolder builds the views once per holder, and
 * onBindViewHolder fills them from the item at that position. Status 1 shows the done label and
 * colour; any other value shows the not-done pair.
 */
package com.dranero.yyjj.ui.sub.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dranero.yyjj.ui.sub.vo.VipTaskVo;

import java.util.ArrayList;
import java.util.List;

/**
 * Tasks towards the next VIP level: name, description and whether it is done (status 1).
 */
public class VipTaskAdapter extends RecyclerView.Adapter<VipTaskAdapter.Holder> {

    private final Context context;
    /**
     * Adapter-owned copy, so only notifyData changes what the rows show.
     */
    private final List<VipTaskVo> list = new ArrayList<>();

    public VipTaskAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null list clears the rows; otherwise the items are copied in order and every row is
     * rebound.
     */
    public void notifyData(List<VipTaskVo> data) {
        list.clear();
        if (data != null) {
            list.addAll(data);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 12dp of padding on every side, truncated to whole pixels; at density 2.0 this is 24px.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setPadding(pad, pad, pad, pad);
        // Makes the row span the RecyclerView's width instead of taking the layout manager's
        // default size, so the weighted text column below has room to fill.
        root.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        TextView name = new TextView(context);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        name.setTextColor(Color.parseColor("#333333"));
        TextView desc = new TextView(context);
        desc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        desc.setTextColor(Color.parseColor("#888888"));
        texts.addView(name);
        texts.addView(desc);
        // Width 0 with weight 1 gives the text column all the width the state label does not use,
        // which keeps the label at the right edge.
        root.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        TextView state = new TextView(context);
        state.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        root.addView(state);
        return new Holder(root, name, desc, state);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        VipTaskVo vo = list.get(position);
        holder.name.setText(vo.getName());
        holder.desc.setText(vo.getDescription());
        // Only the exact value 1 counts as done. Values 0, 2 or negative all show as not done.
        boolean done = vo.getStatus() == 1;
        holder.state.setText(done ? "已完成" : "未完成");
        // The text and the colour are both set on every bind. A recycled row would otherwise keep
        // the previous task's colour.
        holder.state.setTextColor(Color.parseColor(done ? "#2E7D32" : "#999999"));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView desc;
        final TextView state;

        Holder(LinearLayout root, TextView name, TextView desc, TextView state) {
            super(root);
            this.name = name;
            this.desc = desc;
            this.state = state;
        }
    }
}
