// Stand-in for the maker's common-business JsonUtil: Gson-based JSON writing.
package com.lorvonix.lib.commonbusiness.ymmbase.util;

import com.google.gson.Gson;

public final class JsonUtil {
    private static final Gson GSON = new Gson();

    private JsonUtil() {
    }

    public static String toJson(Object value) {
        return GSON.toJson(value);
    }
}
