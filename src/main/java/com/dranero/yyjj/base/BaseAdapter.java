/*
 * Adapts a list of T to RecyclerView rows that all inflate one layout, with subclasses supplying
 * the holder and filling it for each item. The adapter owns mData. refresh swaps the whole list
 * and redraws everything. loadMore appends a page and reports only the inserted range, so the
 * scroll position and the existing rows stay in place.
 */
package com.dranero.yyjj.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over one item layout: subclasses make the holder and bind one item.
 */
public abstract class BaseAdapter<T> extends RecyclerView.Adapter<BaseHolder> {

    protected Context mContext;
    private final int layoutId;
    protected final List<T> mData = new ArrayList<>();

    public BaseAdapter(Context context, int layoutId) {
        this.mContext = context;
        this.layoutId = layoutId;
    }

    protected abstract void bind(BaseHolder holder, T item, int position);

    protected abstract BaseHolder getHolder(View itemView, int viewType);

    @NonNull
    @Override
    public BaseHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent is passed
        // only so the layout's params resolve.
        View view = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
        return getHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseHolder holder, int position) {
        bind(holder, mData.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /** Replaces the items. */
    public void refresh(List<T> list) {
        mData.clear();
        if (list != null) {
            mData.addAll(list);
        }
        notifyDataSetChanged();
    }

    /** Appends the items of the next page. */
    public void loadMore(List<T> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // For example, 20 shown items plus a page of 10 notifies positions 20 to 29.
        int start = mData.size();
        mData.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }
}
