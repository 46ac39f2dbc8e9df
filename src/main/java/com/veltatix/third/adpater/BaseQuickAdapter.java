/*
 * A RecyclerView adapter that keeps its rows in mData, inflates the same layout for every row and
 * binds each one through the subclass's convert. onCreateViewHolder builds the holder by
 * reflection from the holder type the subclass names as K. It also links the holder back to this
 * adapter, so both row clicks and child clicks reach the listeners stored here. The data methods
 * change mData first and then send the matching notify call, so RecyclerView's idea of the
 * positions stays in line with the list.
 */
package com.veltatix.third.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * List adapter over one item layout: subclasses bind a row in {@link #convert}.
 *
 * @param <T> item type
 * @param <K> holder type
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }

    protected Context mContext;
    protected int mLayoutResId;
    protected LayoutInflater mLayoutInflater;
    /**
     * Never null once constructed. setNewData adopts the caller's list itself, while replaceData
     * copies into whatever list is current.
     */
    protected List<T> mData;

    private OnItemClickListener mOnItemClickListener;
    private OnItemChildClickListener mOnItemChildClickListener;

    public BaseQuickAdapter(@LayoutRes int layoutResId) {
        this(layoutResId, null);
    }

    public BaseQuickAdapter(@LayoutRes int layoutResId, @Nullable List<T> data) {
        mLayoutResId = layoutResId;
        // A null list becomes an empty one, so getItemCount and getItem never have to check for
        // null.
        mData = data == null ? new ArrayList<>() : data;
    }

    protected abstract void convert(K helper, T item);

    /**
     * Partial rebind for notifyItem*Changed calls that carry a payload.
     */
    protected void convertPayloads(K helper, T item, List<Object> payloads) {
    }

    @NonNull
    public List<T> getData() {
        return mData;
    }

    @Nullable
    public T getItem(int position) {
        // An out-of-range position yields null, and onBindViewHolder passes that null on to
        // convert.
        if (position >= 0 && position < mData.size()) {
            return mData.get(position);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public void setNewData(@Nullable List<T> data) {
        // The caller's list becomes mData, so later changes the caller makes to it show up after
        // the next notify.
        mData = data == null ? new ArrayList<>() : data;
        notifyDataSetChanged();
    }

    /**
     * Copies the items into the adapter's own list.
     */
    public void replaceData(@NonNull Collection<? extends T> data) {
        // Passing mData itself skips the copy, because clearing mData would then also empty the
        // source.
        if (data != mData) {
            // The copy is taken before clear, so a collection that is a view over mData (such as a
            // subList) is read before it is emptied.
            List<T> copy = new ArrayList<>(data);
            mData.clear();
            mData.addAll(copy);
        }
        notifyDataSetChanged();
    }

    public void addData(@NonNull T data) {
        mData.add(data);
        notifyItemInserted(mData.size() - 1);
    }

    public void addData(int position, @NonNull T data) {
        mData.add(position, data);
        notifyItemInserted(position);
    }

    public void addData(@NonNull Collection<? extends T> newData) {
        int start = mData.size();
        mData.addAll(newData);
        // Notifies only the appended range: with 3 rows and 2 new items, positions 3 and 4 are
        // inserted.
        notifyItemRangeInserted(start, newData.size());
    }

    public void remove(int position) {
        if (position < 0 || position >= mData.size()) {
            return;
        }
        mData.remove(position);
        notifyItemRemoved(position);
        // The rows after the removed one shift up and are rebound. With 5 rows, removing position
        // 2 leaves 4 rows and rebinds positions 2 and 3 (count 4 - 2 = 2).
        notifyItemRangeChanged(position, mData.size() - position);
    }

    public void setOnItemClickListener(@Nullable OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Nullable
    public final OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    public void setOnItemChildClickListener(@Nullable OnItemChildClickListener listener) {
        mOnItemChildClickListener = listener;
    }

    @Nullable
    public final OnItemChildClickListener getOnItemChildClickListener() {
        return mOnItemChildClickListener;
    }

    @NonNull
    @Override
    public K onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // mContext is refreshed from every parent, but the inflater is built from the first
        // parent's context and then reused.
        mContext = parent.getContext();
        if (mLayoutInflater == null) {
            mLayoutInflater = LayoutInflater.from(mContext);
        }
        View view = mLayoutInflater.inflate(mLayoutResId, parent, false);
        K holder = createBaseViewHolder(view);
        // Lets the holder's child click listeners reach the adapter's OnItemChildClickListener.
        holder.setAdapter(this);
        view.setOnClickListener(v -> {
            if (mOnItemClickListener == null) {
                return;
            }
            // The position is read at click time rather than captured here, because recycled
            // holders move between positions. NO_POSITION appears while the row is being removed
            // or laid out, and such clicks are dropped.
            int position = holder.getLayoutPosition();
            if (position != RecyclerView.NO_POSITION) {
                mOnItemClickListener.onItemClick(BaseQuickAdapter.this, v, position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull K holder, int position) {
        convert(holder, getItem(position));
    }

    @Override
    public void onBindViewHolder(@NonNull K holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full rebind through convert; otherwise only
        // convertPayloads runs.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            convertPayloads(holder, getItem(position), payloads);
        }
    }

    /**
     * A holder of the class given as type argument K (with a (View) constructor), else a
     * plain BaseViewHolder.
     */
    @SuppressWarnings("unchecked")
    protected K createBaseViewHolder(View view) {
        Class<?> type = holderClass();
        if (type != null && type != BaseViewHolder.class) {
            try {
                Constructor<?> constructor;
                // A non-static inner class constructor takes its enclosing instance first, so here
                // it is looked up as (this adapter's class, View).
                if (type.isMemberClass() && !java.lang.reflect.Modifier.isStatic(type.getModifiers())) {
                    constructor = type.getDeclaredConstructor(getClass(), View.class);
                    constructor.setAccessible(true);
                    return (K) constructor.newInstance(this, view);
                }
                constructor = type.getDeclaredConstructor(View.class);
                constructor.setAccessible(true);
                return (K) constructor.newInstance(view);
            } catch (ReflectiveOperationException e) {
                // A missing or unreachable constructor fails here, when the first row is created,
                // not at construction of the adapter.
                throw new IllegalStateException("cannot create holder " + type.getName(), e);
            }
        }
        return (K) new BaseViewHolder(view);
    }

    /**
     * Walks from the concrete class up to BaseQuickAdapter and returns the first type argument
     * that is a BaseViewHolder type. For example, class A extends BaseQuickAdapter<Item, MyHolder>
     * yields MyHolder, while BaseSelectAdapter's fixed BaseViewHolder argument leads to the plain
     * holder. Type variables map to null, so the walk continues to the superclass.
     */
    private Class<?> holderClass() {
        Class<?> c = getClass();
        while (c != null && c != BaseQuickAdapter.class) {
            Type superType = c.getGenericSuperclass();
            if (superType instanceof ParameterizedType) {
                for (Type arg : ((ParameterizedType) superType).getActualTypeArguments()) {
                    Class<?> raw = arg instanceof Class ? (Class<?>) arg
                            : arg instanceof ParameterizedType ? (Class<?>) ((ParameterizedType) arg).getRawType() : null;
                    if (raw != null && BaseViewHolder.class.isAssignableFrom(raw)) {
                        return raw;
                    }
                }
            }
            c = c.getSuperclass();
        }
        return null;
    }
}
