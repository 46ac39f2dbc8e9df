/*
 * Adapts a DiffUtil-backed list to holders built by an injected factory, so one adapter serves any
 * item model. Each item may choose its own view type, the factory builds the matching holder, the
 * shared click callback is attached once when a holder is created, and each bind hands the item,
 * position and view type to the holder.
 */
package com.dranero.yyjj.ui.yone.home.base;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;

public class BaseListAdapter<T> extends ListAdapter<T, BaseVHolder<T>> {
    private IListInterface.IVHFactory vhFactory;
    private ItemClickListener.ItemClick itemClick;

    public BaseListAdapter(@NonNull DiffUtil.ItemCallback<T> callback, IListInterface.IVHFactory vhFactory, ItemClickListener.ItemClick itemClick) {
        super(callback);
        this.vhFactory = vhFactory;
        this.itemClick = itemClick;
    }

    @Override
    public int getItemViewType(int position) {
        final T data = getCurrentList().get(position);

        // Items implementing IVHInnerMultiType pick their own view type; any other item falls back
        // to the default type of 0.
        if (IListInterface.IVHInnerMultiType.class.isAssignableFrom(data.getClass())) {
            return ((IListInterface.IVHInnerMultiType) data).getItemViewType();
        }

        return super.getItemViewType(position);
    }

    @NonNull
    @Override
    public BaseVHolder<T> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        BaseVHolder vHolder = vhFactory.getVH(parent.getContext(), parent, viewType);
        vHolder.bindItemClick(itemClick);
        return vHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseVHolder<T> holder, int position) {
        final T data = getCurrentList().get(position);
        holder.onBindViewHolder(data, position, holder.getItemViewType());
    }

}
