package com.dranero.yyjj.ui.yone.util;

import android.os.Build;

/**
 * Android version checks.
 */
public class VersionUtils {

    /**
     * True on Android 10 (Q) and later, where media files are read through content uris.
     */
    public static boolean checkedAndroid_Q() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}
