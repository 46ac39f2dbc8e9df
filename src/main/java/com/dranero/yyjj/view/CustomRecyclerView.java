/*
 * Asks its parent to stop intercepting touches at the start of a gesture whenever the list can
 * scroll horizontally, so a scrolling container around it does not take the drag.
 */
package com.dranero.yyjj.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView that keeps its own horizontal drags from being taken by a scrolling parent.
 */
public class CustomRecyclerView extends RecyclerView {

    public CustomRecyclerView(Context context) {
        super(context);
    }

    public CustomRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Checked only on ACTION_DOWN, so the request covers that one gesture; a list that cannot
        // scroll either way leaves the parent free to intercept.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null
                && (canScrollHorizontally(1) || canScrollHorizontally(-1))) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }
}
