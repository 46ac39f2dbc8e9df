package com.veltatix.base.utils;

import android.util.Log;

/**
 * App-wide logger over android.util.Log.
 */
public final class YOneLogger {

    private static final String TAG = "YOne";
    private static final String TRACE_TAG = "YOne-GX";

    private YOneLogger() {
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag == null ? TAG : tag, String.valueOf(msg));
    }

    public static void e(Throwable tr) {
        Log.e(TAG, tr == null ? "null" : String.valueOf(tr.getMessage()), tr);
    }

    public static void e(String msg, Throwable tr) {
        Log.e(TAG, String.valueOf(msg), tr);
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag == null ? TAG : tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag == null ? TAG : tag, String.valueOf(msg));
    }

    /**
     * Trace of the GX event bus.
     */
    public static void t(String msg) {
        Log.i(TRACE_TAG, String.valueOf(msg));
    }

    /**
     * Called when the app goes to the background. android.util.Log writes each line at once,
     * so nothing is buffered here.
     */
    public static void endFlush() {
    }
}
