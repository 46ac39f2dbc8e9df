/*
 * Shows a short toast through the application context, directly when called on the main thread and
 * otherwise by posting to a main-looper handler. Nothing is shown before MyApplication.application
 * is set, or for a null or empty message.
 */
package com.dranero.yyjj.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.dranero.yyjj.MyApplication;

/**
 * Short toast from any thread; empty messages are not shown.
 */
public class ToastUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void show(String msg) {
        if (TextUtils.isEmpty(msg) || MyApplication.application == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(MyApplication.application, msg, Toast.LENGTH_SHORT).show();
        } else {
            MAIN.post(() -> Toast.makeText(MyApplication.application, msg, Toast.LENGTH_SHORT).show());
        }
    }
}
