package com.dranero.yyjj.ui.yone.kit.edit.track;

import android.content.Context;

/**
 * The track zoom of this editor: the same state as
 * {@link com.veltatix.myvideo.util.PixelPerMicrosecondUtil}, which it reads and tells listeners
 * through.
 */
public class PixelPerMicrosecondUtil {

    public interface PixelPerMicrosecondChangeListener
            extends com.veltatix.myvideo.util.PixelPerMicrosecondUtil.PixelPerMicrosecondChangeListener {
    }

    public static double getPixelPerMicrosecond(Context context) {
        return com.veltatix.myvideo.util.PixelPerMicrosecondUtil.getPixelPerMicrosecond(context);
    }

    public static void addPixelPerMicrosecondChangeListener(PixelPerMicrosecondChangeListener listener) {
        com.veltatix.myvideo.util.PixelPerMicrosecondUtil.addPixelPerMicrosecondChangeListener(listener);
    }

    public static int durationToLength(long duration) {
        return com.veltatix.myvideo.util.PixelPerMicrosecondUtil.durationToLength(duration);
    }

    /**
     * Duration in microseconds that a (fractional) width in pixels covers.
     */
    public static long lengthToDuration(float length) {
        double pixelPerMicrosecond = getPixelPerMicrosecond(null);
        if (pixelPerMicrosecond <= 0) {
            return 0L;
        }
        return (long) Math.floor(length / pixelPerMicrosecond + 0.5D);
    }
}
