/*
 * Reads the system status bar height in pixels from the platform's "status_bar_height" dimension
 * resource, returning 0 when that resource cannot be found.
 */
package com.veltatix.base.utils;

import android.content.res.Resources;

/**
 * Screen metrics.
 */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    public static int getStatusBarHeight() {
        Resources resources = Utils.getApp().getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
