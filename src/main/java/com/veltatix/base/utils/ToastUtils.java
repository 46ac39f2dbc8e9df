/*
 * Shows short or long toasts from any thread by hopping to the main thread, where the previous
 * toast is cancelled before a new one is made, so rapid calls replace each other instead of
 * queuing. Null or empty text is dropped before anything is posted.
 */
package com.veltatix.base.utils;

import android.widget.Toast;

import androidx.annotation.StringRes;

/**
 * Toasts from any thread.
 */
public final class ToastUtils {

    private static Toast sToast;

    private ToastUtils() {
    }

    public static void showShort(CharSequence text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showShort(@StringRes int resId) {
        show(Utils.getApp().getText(resId), Toast.LENGTH_SHORT);
    }

    public static void showLong(CharSequence text) {
        show(text, Toast.LENGTH_LONG);
    }

    public static void showLong(@StringRes int resId) {
        show(Utils.getApp().getText(resId), Toast.LENGTH_LONG);
    }

    private static void show(CharSequence text, int duration) {
        if (text == null || text.length() == 0) {
            return;
        }
        ThreadUtils.runOnUiThread(() -> {
            if (sToast != null) {
                sToast.cancel();
            }
            sToast = Toast.makeText(Utils.getApp(), text, duration);
            sToast.show();
        });
    }
}
