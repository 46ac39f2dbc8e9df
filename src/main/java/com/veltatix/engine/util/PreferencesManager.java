/*
 * Lazily created singleton that stores and reads the setting parameters as one JSON string in
 * private shared preferences.
 */
package com.veltatix.engine.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.veltatix.base.utils.Utils;

/**
 * Engine settings kept in shared preferences.
 */
public class PreferencesManager {
    private static final String NAME = "engine_preferences";
    private static final String KEY_SETTING_PARAMS = "setting_params";
    private static volatile PreferencesManager sInstance;

    private PreferencesManager() {
    }

    public static PreferencesManager get() {
        if (sInstance == null) {
            synchronized (PreferencesManager.class) {
                if (sInstance == null) {
                    sInstance = new PreferencesManager();
                }
            }
        }
        return sInstance;
    }

    private SharedPreferences preferences() {
        // Looked up through the application context on every call rather than cached.
        return Utils.getApp().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * The saved SettingParameter as JSON, or null when none was saved.
     */
    public String getSettingParams() {
        return preferences().getString(KEY_SETTING_PARAMS, null);
    }

    public void setSettingParams(String json) {
        // apply updates the in-memory values at once and writes to disk in the background, so no
        // result or error comes back.
        preferences().edit().putString(KEY_SETTING_PARAMS, json).apply();
    }
}
