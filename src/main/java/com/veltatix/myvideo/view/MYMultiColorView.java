/*
 * Horizontal scroller holding one row of round swatches, one for each entry in COLORS. Only one
 * swatch is marked at a time: mSelectedView remembers it, and each swatch keeps its colour in its
 * tag so it can be redrawn unmarked when another is clicked. No swatch is marked at first, and
 * clicks are the only way to mark one.
 */
package com.veltatix.myvideo.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A row of colour swatches; clicking one reports its colour and marks it.
 */
public class MYMultiColorView extends HorizontalScrollView {
    /**
     * ARGB values with full alpha, so every swatch is opaque.
     */
    private static final int[] COLORS = {
            Color.WHITE, Color.BLACK, 0xFF9E9E9E, 0xFFF44336, 0xFFFF9800, 0xFFFFEB3B,
            0xFF4CAF50, 0xFF00BCD4, 0xFF2196F3, 0xFF3F51B5, 0xFF9C27B0, 0xFFE91E63
    };
    private final LinearLayout mContainer;
    private final float mDensity;
    private View mSelectedView;
    private OnColorClickListener mColorClickListener;

    public interface OnColorClickListener {
        void onClick(int color);
    }

    public MYMultiColorView(Context context) {
        this(context, null);
    }

    public MYMultiColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mDensity = context.getResources().getDisplayMetrics().density;
        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Each swatch is 28 dp with 6 dp on every side, so it takes 40 dp across; the twelve
        // colours need 480 dp, and the row scrolls when the view is narrower.
        int size = (int) (28 * mDensity);
        int margin = (int) (6 * mDensity);
        for (int color : COLORS) {
            View swatch = new View(context);
            swatch.setBackground(swatchDrawable(color, false));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            mContainer.addView(swatch, params);
            swatch.setOnClickListener(v -> {
                // The previous swatch is rebuilt from its tag; clicking the marked swatch again
                // just redraws it marked and calls the listener again.
                if (mSelectedView != null) {
                    mSelectedView.setBackground(swatchDrawable((Integer) mSelectedView.getTag(), false));
                }
                mSelectedView = v;
                v.setBackground(swatchDrawable(color, true));
                if (mColorClickListener != null) {
                    mColorClickListener.onClick(color);
                }
            });
            // Every swatch gets its tag while it is built, before any click can run, so the cast
            // in the handler always finds an Integer.
            swatch.setTag(color);
        }
    }

    /**
     * Builds a new drawable on each call: a 3 dp pink ring when selected, a 1 dp grey ring
     * otherwise.
     */
    private GradientDrawable swatchDrawable(int color, boolean selected) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        drawable.setStroke((int) ((selected ? 3 : 1) * mDensity), selected ? 0xFFFF4081 : 0xFF808080);
        return drawable;
    }

    public void setColorClickListener(OnColorClickListener listener) {
        mColorClickListener = listener;
    }
}
