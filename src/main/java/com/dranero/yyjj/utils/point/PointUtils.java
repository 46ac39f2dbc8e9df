/*
 * Reports analytics events through the Umeng MobclickAgent. Every send overload builds an
 * attribute map, adds the user's ID under app_userId while UserConfig holds user info, and then
 * passes a text form of the attributes to report. Editor events first go through formatEventMap,
 * which rewrites the shared editorEventMap with the editor mode. The editor send then copies that
 * map and adds the behaviour.
 */
package com.dranero.yyjj.utils.point;

import android.content.Context;

import com.dranero.yyjj.MyApplication;
import com.dranero.yyjj.config.UserConfig;
import com.dranero.yyjj.net.config.Subscriber;
import com.umeng.analytics.MobclickAgent;
import com.zentazo.edit_platform.YoneEditorContext;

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

    public static void send(Context context, String eventId, String value) {
        Map<String, Object> map = new HashMap<>();
        map.put("value", value);
        if (UserConfig.getInstance().getUserInfo() != null)
            map.put("app_userId", String.valueOf(UserConfig.getInstance().getUserInfo().getId()));
        MobclickAgent.onEventObject(context, eventId, map);
        report(eventId, value);
    }


    /**
     * If key is app_userId, the user's ID overwrites it while logged in. report gets the key and
     * value joined by a dash, so tab and home give tab-home.
     */
    public static void send(Context context, String eventId, String key, String value) {
        Map<String, Object> map = new HashMap<>();
        map.put(key, value);
        if (UserConfig.getInstance().getUserInfo() != null)
            map.put("app_userId", String.valueOf(UserConfig.getInstance().getUserInfo().getId()));
        MobclickAgent.onEventObject(context, eventId, map);
        report(eventId, key + "-" + value);
    }

    /** Editor facts added to the editor events, set by formatEventMap. */
    private static final Map<String, Object> editorEventMap = new HashMap<>();

    /**
     * These overloads use MyApplication.application as the context.
     */
    public static void send(String eventId, String value) {
        send(MyApplication.application, eventId, value);
    }

    public static void send(String eventId, String key, String value) {
        send(MyApplication.application, eventId, key, value);
    }

    /** Sends an event with the given attributes (plus app_userId while logged in). */
    public static void send(String eventId, Map<String, Object> attributes) {
        // Copying keeps app_userId out of the caller's map, and report receives only the caller's
        // attributes as text.
        Map<String, Object> map = new HashMap<>(attributes);
        if (UserConfig.getInstance().getUserInfo() != null)
            map.put("app_userId", String.valueOf(UserConfig.getInstance().getUserInfo().getId()));
        MobclickAgent.onEventObject(MyApplication.application, eventId, map);
        report(eventId, String.valueOf(attributes));
    }

    /** Remembers the editor mode of the context for the editor events that follow. */
    public static void formatEventMap(YoneEditorContext editorContext) {
        // Clearing first means a null context leaves the map empty instead of keeping the previous
        // editor's mode.
        editorEventMap.clear();
        if (editorContext != null) {
            editorEventMap.put("modType", String.valueOf(editorContext.getEditorMode()));
        }
    }

    /** An editor event: the behaviour under actionBehavior, with the editor mode. */
    public static void send(YoneEditorContext editorContext, String eventId, String behavior) {
        formatEventMap(editorContext);
        // Copying lets actionBehavior be added without writing into the shared editorEventMap.
        Map<String, Object> map = new HashMap<>(editorEventMap);
        map.put("actionBehavior", behavior);
        send(eventId, map);
    }

    private static void report(String action, String value) {
    }



}
