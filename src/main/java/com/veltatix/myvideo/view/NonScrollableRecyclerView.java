/*
 * A RecyclerView that lays itself out at the full height of its content and handles no touches, so
 * touch gestures are left to its parent instead of scrolling the list.
 */
package com.veltatix.myvideo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 不可滑动的RecyclerView
 */

public class NonScrollableRecyclerView extends RecyclerView {

    public NonScrollableRecyclerView(Context context) {
        super(context);
    }

    public NonScrollableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NonScrollableRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // An AT_MOST height of Integer.MAX_VALUE >> 2 still fits MeasureSpec's size bits and lets
        // every item be measured, so the measured height is the content's total height.
        super.onMeasure(widthSpec, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
        ViewGroup.LayoutParams params = this.getLayoutParams();
        // The layout params must already exist, which holds once the view sits inside a parent
        // layout.
        params.height = this.getMeasuredHeight();
        setLayoutParams(params);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves each gesture unhandled, so it goes back to the parent and the
        // list is never scrolled by touch.
        return false;
    }
}
