package com.veltatix.base.utils;

import android.util.Log;

/**
 * Uncaught-exception handler: logs the crash, lets the subclass reset its state, then hands the
 * crash on to the handler that was installed before.
 */
public abstract class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";

    private Thread.UncaughtExceptionHandler mDefaultHandler;

    /**
     * Installs this handler, keeping the previous one.
     */
    public void init() {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != this) {
            mDefaultHandler = current;
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        handleException(thread, throwable);
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, throwable);
        }
    }

    /**
     * Logs the error and runs the subclass logic; also called directly for caught errors.
     */
    public void handleException(Thread thread, Throwable throwable) {
        if (throwable == null) {
            return;
        }
        Log.e(TAG, "thread " + (thread == null ? "?" : thread.getName()), throwable);
        try {
            doChildLogic();
        } catch (Exception e) {
            Log.e(TAG, "doChildLogic", e);
        }
    }

    public abstract void doChildLogic();
}
