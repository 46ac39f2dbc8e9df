package com.veltatix.myvideo.util;

import android.content.Context;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared zoom of the timeline views: how many pixels one microsecond takes. At scale 1 the screen
 * width shows BASE_SCREEN_DURATION of the timeline.
 */
public class PixelPerMicrosecondUtil {
    /**
     * Timeline duration one screen width shows at scale 1: 10 s.
     */
    private static final long BASE_SCREEN_DURATION = 10 * 1000 * 1000L;
    private static final float MIN_SCALE = 0.1f;
    private static final float MAX_SCALE = 10f;

    private static double sBasePixelPerMicrosecond;
    private static float sScale = 1f;
    private static final List<PixelPerMicrosecondChangeListener> sListeners = new ArrayList<>();

    public interface PixelPerMicrosecondChangeListener {
        /**
         * @param pixelPerMicrosecond the new pixels per microsecond
         * @param scale               the new zoom factor
         */
        void onPixelPerMicrosecondChange(double pixelPerMicrosecond, float scale);
    }

    /**
     * Takes the base from the screen width; the zoom is kept.
     */
    public static void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        sBasePixelPerMicrosecond = metrics.widthPixels * 1.0 / BASE_SCREEN_DURATION;
    }

    public static double getPixelPerMicrosecond(Context context) {
        if (sBasePixelPerMicrosecond <= 0 && context != null) {
            init(context);
        }
        return sBasePixelPerMicrosecond * sScale;
    }

    public static float getScale() {
        return sScale;
    }

    /**
     * Changes the zoom (kept within 0.1 to 10) and tells every listener.
     */
    public static void setScale(float scale) {
        float newScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
        if (newScale == sScale) {
            return;
        }
        sScale = newScale;
        double pixelPerMicrosecond = sBasePixelPerMicrosecond * sScale;
        for (PixelPerMicrosecondChangeListener listener : new ArrayList<>(sListeners)) {
            listener.onPixelPerMicrosecondChange(pixelPerMicrosecond, sScale);
        }
    }

    public static void resetScale() {
        sScale = 1f;
    }

    /**
     * Width in pixels of a duration in microseconds, rounded half up; 0 for no duration.
     */
    public static int durationToLength(long duration) {
        if (duration <= 0) {
            return 0;
        }
        return (int) Math.floor(duration * sBasePixelPerMicrosecond * sScale + 0.5);
    }

    /**
     * Duration in microseconds that a width in pixels covers.
     */
    public static long lengthToDuration(int length) {
        double pixelPerMicrosecond = sBasePixelPerMicrosecond * sScale;
        if (pixelPerMicrosecond <= 0) {
            return 0;
        }
        return (long) Math.floor(length / pixelPerMicrosecond + 0.5);
    }

    public static void addPixelPerMicrosecondChangeListener(PixelPerMicrosecondChangeListener listener) {
        if (listener != null && !sListeners.contains(listener)) {
            sListeners.add(listener);
        }
    }

    public static void removePixelPerMicrosecondChangeListener(PixelPerMicrosecondChangeListener listener) {
        sListeners.remove(listener);
    }

    public static void removeAllListener() {
        sListeners.clear();
    }
}
