/*
 * Feeds a RecyclerView from a private copy of a list, building rows with a factory that must be
 * set first and binding each row through the holder's own onBindViewHolder. getItemViewType lets
 * items, or wrappers around them, pick their own view type, so one factory can build differing
 * rows. The click callback given to the constructor is attached to every holder as it is created.
 */
package com.dranero.yyjj.ui.yone.home.base;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain list adapter over {@link BaseVHolder}s made by a {@link IListInterface.IVHFactory}.
 * submitList keeps a copy of the list, so a list changed in place and submitted again is shown.
 */
public class BaseAdapter<T> extends RecyclerView.Adapter<BaseVHolder<T>> {
    private final List<T> mList = new ArrayList<>();
    /**
     * Must be set through setVhFactory before the first row is shown, because onCreateViewHolder
     * calls it with no null check.
     */
    private IListInterface.IVHFactory vhFactory;
    private final ItemClickListener.ItemClick itemClick;

    public BaseAdapter(ItemClickListener.ItemClick itemClick) {
        this.itemClick = itemClick;
    }

    public void setVhFactory(IListInterface.IVHFactory vhFactory) {
        this.vhFactory = vhFactory;
    }

    /**
     * A null list just empties the adapter. notifyDataSetChanged rebinds every row, with no
     * diffing between the old and new contents.
     */
    public void submitList(List<T> list) {
        mList.clear();
        if (list != null) {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the internal list itself. Editing it without calling submitList leaves the rows on
     * screen stale.
     */
    public List<T> getCurrentList() {
        return mList;
    }

    @Override
    public int getItemViewType(int position) {
        Object data = mList.get(position);
        // A wrapper gives the type of the item it wraps.
        if (data instanceof IListInterface.IVHMultiWrapper) {
            data = ((IListInterface.IVHMultiWrapper) data).provideMultiType();
        }
        if (data instanceof IListInterface.IVHMultiType) {
            return ((IListInterface.IVHMultiType) data).getItemViewType();
        }
        // Items that declare no type fall back to the default type, 0, so a single-type list needs
        // no IVHMultiType.
        return super.getItemViewType(position);
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public BaseVHolder<T> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        BaseVHolder<T> vHolder = vhFactory.getVH(parent.getContext(), parent, viewType);
        vHolder.bindItemClick(itemClick);
        return vHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseVHolder<T> holder, int position) {
        // The holder receives the view type it was created for, not a value recomputed from the
        // item.
        holder.onBindViewHolder(mList.get(position), position, holder.getItemViewType());
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
