package com.veltatix.third.adpater;

import androidx.annotation.LayoutRes;

/**
 * Quick adapter that remembers one selected row (-1 = none).
 */
public abstract class BaseSelectAdapter<T> extends BaseQuickAdapter<T, BaseViewHolder> {

    private int mSelectPosition = -1;

    public BaseSelectAdapter(@LayoutRes int layoutResId) {
        super(layoutResId);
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
        if (position == old) {
            return;
        }
        if (old >= 0 && old < getItemCount()) {
            notifyItemChanged(old);
        }
        if (position >= 0 && position < getItemCount()) {
            notifyItemChanged(position);
        }
    }
}
