/*
 * Static helpers that read the app's own package data through PackageManager, plus a device id;
 * only getDeviceId keeps state, in the user MMKV store. A failed package lookup falls back to ""
 * or 0 instead of throwing.
 */
package com.dranero.yyjj.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.zentazo.edit_platform.util.MMKVS;

import java.util.UUID;

/**
 * App and device facts: distribution channel, version, a stable device id.
 */
public class DeviceUtils {

    private static final String KEY_DEVICE_ID = "device_id";

    /** The channel from the manifest meta-data UMENG_CHANNEL, or "" when there is none. */
    public static String getChannelName(Context context) {
        // The meta-data value may be of any type and is turned into text with String.valueOf, so a
        // numeric channel comes back as its digits.
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta != null) {
                Object channel = meta.get("UMENG_CHANNEL");
                if (channel != null) {
                    return String.valueOf(channel);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns null when the package is not found; the two version getters turn that into "" and 0.
     */
    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getCurrentVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info != null && info.versionName != null ? info.versionName : "";
    }

    public static long getCurrentVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        if (info == null) {
            return 0;
        }
        // getLongVersionCode exists from API 28 (P); older releases only have the int versionCode.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode;
    }

    /** ANDROID_ID, else a random id made once and kept. */
    public static String getDeviceId(Context context) {
        // An empty ANDROID_ID falls back to the stored id. A random UUID with its dashes removed,
        // 32 hex characters, is made and saved only when nothing is stored.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        id = MMKVS.getUserMmkv().decodeString(KEY_DEVICE_ID, null);
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
            MMKVS.getUserMmkv().encode(KEY_DEVICE_ID, id);
        }
        return id;
    }
}
