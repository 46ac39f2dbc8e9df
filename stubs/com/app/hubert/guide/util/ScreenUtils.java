// Replacement for the hubert NewbieGuide ScreenUtils: the one unit conversion called.
package com.app.hubert.guide.util;

import android.content.Context;

public class ScreenUtils {

    /** dp to px, rounded to the nearest pixel. */
    public static int dp2px(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
