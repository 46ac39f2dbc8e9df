/*
 * RecyclerView adapter that shows a list of TabItem entries as icon-and-title rows inflated from
 * view_mine_item, and passes each tap to the OnItemClick callback with the item and its position.
 * refresh stores the caller's list by reference and redraws every row. The list is not copied, so
 * later edits by the caller appear only after the next notify.
 */
package com.dranero.yyjj.ui.mine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dranero.yyjj.R;
import com.dranero.yyjj.state.OnItemClick;
import com.dranero.yyjj.state.OnSafeClickListener;
import com.dranero.yyjj.ui.mine.vo.TabItem;

import java.util.List;

public class MineTabAdapter extends RecyclerView.Adapter<MineTabAdapter.TabHolder> {
    private List<TabItem> mList;
    private Context mContext;
    private OnItemClick<TabItem> onItemClick;

    public MineTabAdapter(Context context, OnItemClick<TabItem> onItemClick) {
        this.mContext = context;
        this.onItemClick = onItemClick;
    }

    public void refresh(List<TabItem> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public TabHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TabHolder(LayoutInflater.from(mContext).inflate(R.layout.view_mine_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TabHolder holder, int position) {
        TabItem item = mList.get(position);
        holder.iv_icon.setImageResource(item.getIconRes());
        holder.tv_title.setText(item.getTitle());
        holder.itemView.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                // item and position are captured when the row is bound; refresh redraws every row,
                // so they stay in step with the current list.
                onItemClick.onSelect(item, position);
            }
        });

    }

    @Override
    public int getItemCount() {
        // Zero before the first refresh, so onBindViewHolder is never reached while mList is null.
        return mList == null ? 0 : mList.size();
    }


    public static class TabHolder extends RecyclerView.ViewHolder {
        ImageView iv_icon;
        TextView tv_title;

        public TabHolder(@NonNull View itemView) {
            super(itemView);
            iv_icon = itemView.findViewById(R.id.iv_icon);
            tv_title = itemView.findViewById(R.id.tv_title);
        }
    }
}
