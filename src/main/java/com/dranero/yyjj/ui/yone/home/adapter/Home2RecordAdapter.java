/*
 * Holds edit records shown as thumbnail-and-date rows, with the most recently added batch first.
 * Tapping a row passes its record to DraftsHelper.jumpToDrafts.
 */
package com.dranero.yyjj.ui.yone.home.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dranero.yyjj.R;
import com.dranero.yyjj.state.OnSafeClickListener;
import com.dranero.yyjj.ui.yone.home.vo.HomeVOWrapper;
import com.dranero.yyjj.ui.yone.util.DraftsHelper;
import com.dranero.yyjj.utils.UIUtils;
import com.dranero.yyjj.utils.glide.GlideLoadUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Home2RecordAdapter extends RecyclerView.Adapter<Home2RecordHolder> {
    List<HomeVOWrapper.HomeEditItem.InnerItemEdit> mList = new ArrayList<>();

    /**
     * Reverses the given list in place, so the caller sees the new order too, and inserts it at
     * the front. With rows [A, B], addMore([C, D]) gives [D, C, A, B]. Null input is ignored; an
     * empty list adds nothing but still redraws.
     */
    public void addMore(List<HomeVOWrapper.HomeEditItem.InnerItemEdit> itemEdist) {
        if (itemEdist != null) {
            Collections.reverse(itemEdist);
            mList.addAll(0, itemEdist);
            notifyDataSetChanged();
        }
    }

    @Override
    public Home2RecordHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Home2RecordHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.home2_create_record_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Home2RecordHolder holder, int position) {
        HomeVOWrapper.HomeEditItem.InnerItemEdit item = mList.get(position);
        // The thumbnail corner radius is 8dp converted to pixels for the view's context.
        GlideLoadUtils.loadCornerImage(holder.iv_record.getContext(), UIUtils.dp2px(holder.iv_record.getContext(), 8.0F), item.getEditVideoPath(), holder.iv_record);
        holder.tv_record.setText(item.getEditDate());
        holder.itemView.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                DraftsHelper.jumpToDrafts(item, v.getContext());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }
}
