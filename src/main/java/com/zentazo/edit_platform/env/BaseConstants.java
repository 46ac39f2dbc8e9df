/*
 * Holds the app-wide server base addresses and fixed page addresses. isDebug is read once at class
 * load from the application's FLAG_DEBUGGABLE bit. The static block then uses it to choose the
 * test or production base for BaseUrl and EditUtl.
 */
package com.zentazo.edit_platform.env;

import android.content.pm.ApplicationInfo;

import com.veltatix.base.utils.Utils;

public class BaseConstants {
    public static String BaseUrl;
    public static final String VIP_SERVICE = "https://legal.example/vipservice.html";
    public static final String USER_PRIVACY = "https://legal.example/privacy.html";
    public static final String CLOUD_AGREEMENT = "https://legal.example/agreement.html";
    public static final String CANCEL_SERVICE = "https://legal.example/cancel.html";

    /**
     * This must stay above the static block, because static initializers run in source order.
     */
    public static boolean isDebug = (Utils.getApp().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

    public static String EditUtl;

    public static String APPID="YOUR_WECHAT_APP_ID";

    static {
        if (isDebug) {
            BaseUrl = "http://test-api.example/";
        } else {
            BaseUrl = "https://api.example/";
        }

        if (isDebug) {
            EditUtl = "http://test-api.example/";
        } else {
            EditUtl = "https://api.example/";
        }
    }

}
