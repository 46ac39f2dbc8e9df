// Plain stand-in of Umeng's UMConfigure: the served AAR's classes carry no stack map frames and fail
// the JVM's bytecode verifier under Robolectric. It records the settings and sends nothing.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    static volatile Context context;
    static volatile String appKey;
    static volatile boolean logEnabled;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        UMConfigure.context = context;
        UMConfigure.appKey = appKey;
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }
}
