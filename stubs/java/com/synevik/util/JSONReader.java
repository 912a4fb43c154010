// Stand-in for the vendor's JSON reader (com.synevik.util.JSONReader): parses JSON text into maps,
// lists, strings, numbers (Long or Double) and booleans, with Gson.
package com.synevik.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.ToNumberPolicy;

public class JSONReader {
    private static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    public Object read(String source) throws JSONException {
        try {
            return GSON.fromJson(source, Object.class);
        } catch (JsonParseException e) {
            throw new JSONException(e);
        }
    }
}
