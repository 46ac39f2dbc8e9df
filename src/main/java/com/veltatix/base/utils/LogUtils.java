/*
 * Static logging helpers that send debug and error lines to android.util.Log under one fixed tag,
 * turning null messages into the text "null" and keeping a throwable's stack.
 */
package com.veltatix.base.utils;

import android.util.Log;

/**
 * Short logger of the editor library, over android.util.Log.
 */
public final class LogUtils {

    private static final String TAG = "LogUtils";

    private LogUtils() {
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(Throwable tr) {
        Log.e(TAG, tr == null ? "null" : String.valueOf(tr.getMessage()), tr);
    }
}
