// Stand-in for the host ad library's JSON helper (com.lorvonix.lib.util.JsonUtils), with Gson.
package com.lorvonix.lib.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public final class JsonUtils {
    private static final Gson GSON = new Gson();

    private JsonUtils() {
    }

    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    public static String toJson(Object value) {
        return GSON.toJson(value);
    }
}
