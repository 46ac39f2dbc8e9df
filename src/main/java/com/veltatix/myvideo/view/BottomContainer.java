package com.veltatix.myvideo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;

/**
 * Area under the timeline that shows one editing panel at a time.
 */
public class BottomContainer extends FrameLayout {
    private FragmentManager mFragmentManager;

    public BottomContainer(Context context) {
        super(context);
    }

    public BottomContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The manager used for panels that are fragments.
     */
    public void setFragmentManager(FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
    }

    /**
     * The panel on top, or null when none is shown.
     */
    public View getShowView() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child.getVisibility() == VISIBLE) {
                return child;
            }
        }
        return null;
    }
}
