/*
 * Lazily created singleton around one Gson instance. Its fromJson handles plain strings and boxed
 * or primitive number and boolean types directly, passes every other type to Gson, and returns
 * null instead of throwing on empty input or on any failure.
 */
package com.solnorix.etcdevice.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

/**
 * Gson 包装类
 */
public class GsonHelper {

    private final Gson gson;

    /**
     * serializeNulls and pretty printing only affect JSON output, while this class only reads
     * JSON.
     */
    private GsonHelper() {
        gson = new GsonBuilder()
                .enableComplexMapKeySerialization()
                .serializeNulls()
                .setPrettyPrinting()
                .create();
    }

    /**
     * The JVM initialises the holder class once, thread-safely, on the first getInstance call.
     */
    private static final class SingletonHolder {
        private static final GsonHelper INSTANCE = new GsonHelper();
    }

    public static GsonHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public <T> T fromJson(String json, Type typeOfT) {

        if (TextUtils.isEmpty(json)) {
            return null;
        }

        try {

            // These types bypass Gson. String returns the input unchanged, and the number types
            // use valueOf, so "12" read as Integer gives 12 while "abc" throws
            // NumberFormatException and ends as null. Boolean.valueOf gives true only for "true",
            // ignoring case.
            if (String.class.equals(typeOfT)) {
                return (T) json;
            } else if (Void.class.equals(typeOfT)) {
                return null;
            } else if (Boolean.class.equals(typeOfT) || boolean.class.equals(typeOfT)) {
                return (T) Boolean.valueOf(json);
            } else if (Integer.class.equals(typeOfT) || int.class.equals(typeOfT)) {
                return (T) Integer.valueOf(json);
            } else if (Long.class.equals(typeOfT) || long.class.equals(typeOfT)) {
                return (T) Long.valueOf(json);
            } else if (Float.class.equals(typeOfT) || float.class.equals(typeOfT)) {
                return (T)Float.valueOf(json);
            } else if (Double.class.equals(typeOfT) || double.class.equals(typeOfT)) {
                return (T)Double.valueOf(json);
            }

            return (T) gson.fromJson(json, typeOfT);

        } catch (JsonSyntaxException exception) {
            exception.printStackTrace();
        } catch (Exception exception) {
            exception.printStackTrace();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        return null;
    }
}
