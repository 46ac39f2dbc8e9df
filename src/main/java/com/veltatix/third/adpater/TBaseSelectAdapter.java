package com.veltatix.third.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter with one selected row (-1 = none) whose rows can ask the owner to run logic (for
 * example delete) through {@link ISelectItemLogicListener}.
 */
public abstract class TBaseSelectAdapter<T, VH extends TBaseHolder> extends RecyclerView.Adapter<VH> {

    /** Kind of logic a row asks for; subclasses list theirs in an enum. */
    public interface EnumSelectLogicType {
    }

    public interface ISelectItemLogicListener {
        void doItemLogicClick(EnumSelectLogicType logicType, int position);

        void doItemLogicClickAfter(EnumSelectLogicType logicType, int position);
    }

    public interface OnItemClickListener {
        void onItemClick(TBaseSelectAdapter adapter, View view, int position);
    }

    protected Context mContext;
    protected final int mLayoutResId;
    protected List<T> mData = new ArrayList<>();
    protected ISelectItemLogicListener logicListener;
    private OnItemClickListener mOnItemClickListener;
    private int mSelectPosition = -1;

    public TBaseSelectAdapter(@LayoutRes int layoutResId) {
        mLayoutResId = layoutResId;
    }

    protected abstract void convert(VH holder, T item);

    public void setSelectLogicListener(ISelectItemLogicListener listener) {
        logicListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    public int getSelectPosition() {
        return mSelectPosition;
    }

    /**
     * Selects the row and rebinds the old and the new selected rows.
     */
    public void setSelectPosition(int position) {
        int old = mSelectPosition;
        mSelectPosition = position;
        if (old >= 0 && old < getItemCount()) {
            notifyItemChanged(old);
        }
        if (position >= 0 && position < getItemCount() && position != old) {
            notifyItemChanged(position);
        }
    }

    public List<T> getData() {
        return mData;
    }

    @Nullable
    public T getItem(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    /**
     * Uses the given list itself, so later changes to it are seen after a notify.
     */
    public void setNewData(@Nullable List<T> data) {
        mData = data == null ? new ArrayList<>() : data;
        notifyDataSetChanged();
    }

    /**
     * Inserts into the adapter's list unless the item is already in it (the list may be the
     * owner's own list, already holding it).
     */
    public void addData(int position, T item) {
        if (!mData.contains(item)) {
            mData.add(Math.min(Math.max(position, 0), mData.size()), item);
        }
        notifyItemInserted(Math.min(Math.max(position, 0), mData.size() - 1));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view = LayoutInflater.from(mContext).inflate(mLayoutResId, parent, false);
        VH holder = (VH) new TBaseHolder(view);
        view.setOnClickListener(v -> {
            int position = holder.getLayoutPosition();
            if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
                mOnItemClickListener.onItemClick(TBaseSelectAdapter.this, v, position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        convert(holder, getItem(position));
    }
}
