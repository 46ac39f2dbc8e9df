/*
 * Base holder that inflates an item layout and keeps one ItemClickListener per holder; the
 * callback is wired once through bindItemClick, and every bind refreshes the listener's model,
 * position and view type before subclasses fill their views.
 */
package com.dranero.yyjj.ui.yone.home.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * @泛型 T model 对应的类型
 * 抽离一下：
 * 1 从item的xml转变成viewHolder
 * 2 做一下和model之间的绑定关系
 */
public abstract class BaseVHolder<T> extends RecyclerView.ViewHolder {
    protected ItemClickListener onItemClickListener = new ItemClickListener();

    public BaseVHolder(@NonNull Context context, @NonNull ViewGroup parent, int layoutId) {
        super(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    public void bindItemClick(ItemClickListener.ItemClick itemClick) {
        onItemClickListener.itemClick = itemClick;
        onBindVHClick(onItemClickListener);
    }

    public abstract void onBindView(T model, int position, int viewType);

    /**
     * The listener fields are set before onBindView, so a click reports whichever item was most
     * recently bound to this holder.
     */
    public void onBindViewHolder(T model, int position, int viewType) {
        onItemClickListener.model = model;
        onItemClickListener.position = position;
        onItemClickListener.itemViewType = viewType;
        onBindView(model, position, viewType);
    }

    public void onBindVHClick(ItemClickListener listener) {

    }

}
