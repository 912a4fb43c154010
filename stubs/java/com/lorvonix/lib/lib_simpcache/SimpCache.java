// Stand-in for the maker's simple cache SimpCache: texts by key in SharedPreferences, with the
// time they were saved.
package com.lorvonix.lib.lib_simpcache;

import android.content.Context;
import android.content.SharedPreferences;

import com.solnorix.phantom.communication.PhantomUtils;

public final class SimpCache {
    private static final SimpCache INSTANCE = new SimpCache();

    private SimpCache() {
    }

    public static SimpCache getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        Context context = PhantomUtils.getHostContext(null);
        return context == null ? null : context.getSharedPreferences("simp_cache", Context.MODE_PRIVATE);
    }

    public CacheEntry getCache(String key) {
        SharedPreferences prefs = prefs();
        if (prefs == null || !prefs.contains(key)) {
            return null;
        }
        return new CacheEntry(prefs.getString(key, null), prefs.getLong(key + "#time", 0));
    }

    public void saveCache(String key, String data) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putString(key, data).putLong(key + "#time", System.currentTimeMillis()).apply();
        }
    }

    public void removeCache(String key) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().remove(key).remove(key + "#time").apply();
        }
    }
}
