package com.veltatix.base.utils;

import android.annotation.SuppressLint;
import android.app.Application;
import android.os.SystemClock;

import java.lang.reflect.Method;

/**
 * Holds the Application for the library code.
 */
public final class Utils {

    private static final long FAST_CLICK_INTERVAL = 500;

    @SuppressLint("StaticFieldLeak")
    private static Application sApp;
    private static long sLastClickTime;

    private Utils() {
    }

    public static void init(Application app) {
        if (app != null) {
            sApp = app;
        }
    }

    /**
     * The Application given to init(); before init() it is taken from ActivityThread.
     */
    public static Application getApp() {
        if (sApp == null) {
            sApp = currentApplication();
            if (sApp == null) {
                throw new IllegalStateException("Utils.init(Application) has not been called");
            }
        }
        return sApp;
    }

    /**
     * True when called again within 500 ms of the last call that returned false.
     */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - sLastClickTime < FAST_CLICK_INTERVAL) {
            return true;
        }
        sLastClickTime = now;
        return false;
    }

    private static Application currentApplication() {
        try {
            @SuppressLint("PrivateApi")
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Method method = activityThread.getMethod("currentApplication");
            return (Application) method.invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
