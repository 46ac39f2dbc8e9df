package com.veltatix.myvideo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;

/**
 * Area over the preview that shows a panel needing the full height.
 */
public class TopContainer extends FrameLayout {
    private FragmentManager mFragmentManager;

    public TopContainer(Context context) {
        super(context);
    }

    public TopContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The manager used for panels that are fragments.
     */
    public void setFragmentManager(FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
    }

}
