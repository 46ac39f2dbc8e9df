/*
 * A row holder that looks up each child view by id once and keeps it in a SparseArray for later
 * binds. Its set helpers return this, so they can be chained. Child click listeners look up the
 * adapter's listener when the click happens, so a listener set after binding still receives
 * clicks.
 */
package com.veltatix.third.adpater;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder that caches its views by id and routes child clicks to its adapter.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();
    /**
     * Set by BaseQuickAdapter.onCreateViewHolder; while it is null, child clicks are ignored.
     */
    private BaseQuickAdapter<?, ?> adapter;

    public BaseViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    void setAdapter(BaseQuickAdapter<?, ?> adapter) {
        this.adapter = adapter;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(@IdRes int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            // A missing id stores null, which SparseArray then reads as absent, so that id is
            // searched again on every call.
            views.put(viewId, view);
        }
        return (V) view;
    }

    public BaseViewHolder setText(@IdRes int viewId, CharSequence text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    public BaseViewHolder setVisible(@IdRes int viewId, boolean visible) {
        View view = getView(viewId);
        // INVISIBLE keeps the view's layout space, whereas setGone removes it.
        view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        return this;
    }

    public BaseViewHolder setGone(@IdRes int viewId, boolean gone) {
        View view = getView(viewId);
        view.setVisibility(gone ? View.GONE : View.VISIBLE);
        return this;
    }

    /**
     * Clicks on these child views go to the adapter's OnItemChildClickListener.
     */
    public BaseViewHolder addOnClickListener(@IdRes int... viewIds) {
        for (int id : viewIds) {
            View view = getView(id);
            // Ids that are not in the row layout are skipped.
            if (view == null) {
                continue;
            }
            if (!view.isClickable()) {
                view.setClickable(true);
            }
            view.setOnClickListener(v -> {
                // The listener is read on each click, not captured here, so replacing or clearing
                // it on the adapter takes effect at once.
                if (adapter == null || adapter.getOnItemChildClickListener() == null) {
                    return;
                }
                int position = getLayoutPosition();
                if (position != RecyclerView.NO_POSITION) {
                    adapter.getOnItemChildClickListener().onItemChildClick(adapter, v, position);
                }
            });
        }
        return this;
    }
}
