package com.dranero.yyjj.utils.point;

import android.content.Context;

import com.dranero.yyjj.config.UserConfig;
import com.dranero.yyjj.net.config.Subscriber;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class PointUtils {

    private static Subscriber<Object> subscriber = new Subscriber<Object>() {
        @Override
        public void onResult(Object data) {

        }

        @Override
        public void onAfterFailure(int code, String error) {

        }
    };

    /**
     * Sends a Umeng event with the value under the key "value". app_userId is added only while
     * user info exists, so events sent before login have no user id.
     */
    public static void send(Context context, String eventId, String value) {
        Map<String, Object> map = new HashMap<>();
        map.put("value", value);
        if (UserConfig.getInstance().getUserInfo() != null)
            map.put("app_userId", String.valueOf(UserConfig.getInstance().getUserInfo().getId()));
        MobclickAgent.onEventObject(context, eventId, map);
        report(eventId, value);
    }


    public static void send(Context context, String eventId, String key, String value) {
        Map<String, Object> map = new HashMap<>();
        map.put(key, value);
        if (UserConfig.getInstance().getUserInfo() != null)
            map.put("app_userId", String.valueOf(UserConfig.getInstance().getUserInfo().getId()));
        MobclickAgent.onEventObject(context, eventId, map);
        // The local report joins key and value with a dash. For example, key "tab" and value
        // "home" give "tab-home".
        report(eventId, key + "-" + value);
    }

    private static void report(String action, String value) {
    }



}
