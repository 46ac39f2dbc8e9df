/*
 * Converts between dp and px with the system display density, rounding half up by adding 0.5
 * before truncation: at density 2.75, 10 dp gives 27.5 + 0.5 = 28 px.
 */
package com.veltatix.base.utils;

import android.content.res.Resources;

/**
 * dp/px conversion with the system display density.
 */
public final class SizeUtils {

    private SizeUtils() {
    }

    public static int dp2px(float dpValue) {
        float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dp(float pxValue) {
        float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
}
