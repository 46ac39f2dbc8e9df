/*
 * Static helpers that report whether the device currently has a connected active network,
 * answering false when the context, the connectivity service or the active network is missing.
 */
package com.zentazo.edit_platform.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state from ConnectivityManager.
 */
public final class NetworkUtil {

    private NetworkUtil() {
    }

    public static boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A network that exists but is not connected, such as one still connecting, counts as not
        // connected.
        return info != null && info.isConnected();
    }

    public static boolean isNetDisconnected(Context context) {
        // Also true for a null context, because isNetworkConnected returns false for it.
        return !isNetworkConnected(context);
    }
}
