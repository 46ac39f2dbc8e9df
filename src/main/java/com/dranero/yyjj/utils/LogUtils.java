package com.dranero.yyjj.utils;

import android.util.Log;

import com.zentazo.edit_platform.env.BaseConstants;

/**
 * Logcat output, debug builds only.
 */
public class LogUtils {

    public static void d(String tag, String msg) {
        if (BaseConstants.isDebug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (BaseConstants.isDebug) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
