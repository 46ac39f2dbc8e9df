/*
 * Wraps one default-configured Gson shared by all callers. Gson instances are thread-safe, so the
 * static field serves any thread. The Type overload handles generic targets, such as a list type
 * built with TypeToken.
 */
package com.veltatix.base.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * One shared Gson.
 */
public final class GsonUtils {

    private static final Gson GSON = new Gson();

    private GsonUtils() {
    }

    public static Gson getGson() {
        return GSON;
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
