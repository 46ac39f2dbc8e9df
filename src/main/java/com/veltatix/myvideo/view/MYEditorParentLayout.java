package com.veltatix.myvideo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Root of the editor's timeline area; a click on its free space reaches its click listener.
 */
public class MYEditorParentLayout extends FrameLayout {
    public MYEditorParentLayout(Context context) {
        super(context);
    }

    public MYEditorParentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
