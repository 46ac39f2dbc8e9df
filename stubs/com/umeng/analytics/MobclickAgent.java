// Plain stand-in of Umeng's MobclickAgent (see UMConfigure): events go to the log, nothing is sent.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
    public static void onEventObject(Context context, String eventId, Map<String, Object> map) {
        Log.i("MobclickAgent", eventId + " " + map);
    }

    public static void onKillProcess(Context context) {
    }
}
