// Stand-in for the host's key-value store. The plug-in imports it under many names
// (com.storage.cache/kv/keyvalue/local, com.store.cache/kv, com.cache.core/store, com.common.cache/
// storage, com.simple.cache; CacheStore, KeyValueStore, LocalStore): it is one store, and those
// imports point at this class. Values put in this process are kept as they are (objects too);
// String values are also written to SharedPreferences, so they outlive the process.
package com.storage.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.solnorix.phantom.communication.PhantomUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CacheStore {
    private static final String DEFAULT_NAME = "cache_store";
    private static final Map<String, Object> VALUES = new ConcurrentHashMap<>();
    private static volatile String sName = DEFAULT_NAME;

    private CacheStore() {
    }

    /** Names the store (its preferences file); size and path belong to the host's disk cache. */
    public static void init(String name, int maxSize, String path) {
        if (name != null && !name.isEmpty()) {
            sName = name;
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(String key) {
        Object value = VALUES.get(key);
        if (value != null) {
            return (T) value;
        }
        SharedPreferences prefs = prefs();
        return prefs == null ? null : (T) prefs.getString(key, null);
    }

    public static String getString(String key) {
        Object value = get(key);
        return value == null ? null : value.toString();
    }

    public static void put(String key, Object value) {
        if (value == null) {
            remove(key);
            return;
        }
        VALUES.put(key, value);
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            if (value instanceof String) {
                prefs.edit().putString(key, (String) value).apply();
            } else {
                prefs.edit().remove(key).apply();
            }
        }
    }

    public static void putString(String key, String value) {
        put(key, value);
    }

    public static void save(String key, String value) {
        put(key, value);
    }

    public static String load(String key) {
        return getString(key);
    }

    public static void remove(String key) {
        VALUES.remove(key);
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().remove(key).apply();
        }
    }

    private static SharedPreferences prefs() {
        Context context = PhantomUtils.getHostContext(null);
        return context == null ? null : context.getSharedPreferences(sName, Context.MODE_PRIVATE);
    }
}
