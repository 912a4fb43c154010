/*
 * Wraps Android SharedPreferences so callers can read and write values with chained calls. The
 * three open overloads all funnel into one: a missing name becomes null, and a null or empty name
 * selects the app's default preferences, which ignores the mode. Getters read straight through to
 * the preferences. Putters stage a value on a single editor that the wrapper keeps for its whole
 * life, then apply it at once, so each put persists on its own.
 */
package com.solnorix.utils.io;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

/**
 * 此工具类简化了SharedPreferences的使用
 */
public final class PreferenceHelper {

    /**
     * Using this method to open preferences for save/read data.
     *
     * @param context  valid context connection
     * @param prefName name of preferences
     * @return PrefsWrapper
     */
    public static PrefsWrapper open(final Context context, String prefName, int mode) {
        return new PrefsWrapper(context, prefName, mode);
    }

    public static PrefsWrapper open(final Context context, String prefName) {
        // Falls back to MODE_PRIVATE, which keeps the named file private to the app.
        return open(context, prefName, Context.MODE_PRIVATE);
    }

    public static PrefsWrapper open(final Context context) {
        // A null name sends the constructor down the default-preferences branch.
        return open(context, null);
    }

    public static class PrefsWrapper {

        private final SharedPreferences prefs;

        private final SharedPreferences.Editor editor;

        // 私有化构造器
        private PrefsWrapper(final Context context, String prefName, int mode) {
            com.solnorix.utils.common.check.Checks.checkNotNull(context, "Context must be not null.");
            // TextUtils.isEmpty treats null and "" alike, so both pick the default preferences and
            // mode is never used.
            if (TextUtils.isEmpty(prefName)) {
                prefs = PreferenceManager.getDefaultSharedPreferences(context);
            } else {
                prefs = context.getSharedPreferences(prefName, mode);
            }
            // The editor is created once and shared by every put on this wrapper, so edits from
            // all puts go through the same editor.
            editor = prefs.edit();
        }

        public String getString(String key, String defValue) {
            return prefs.getString(key, defValue);
        }

        public String getString(String key) {
            // Returns null when the key is absent.
            return getString(key, null);
        }

        public int getInt(String key, int defValue) {
            return prefs.getInt(key, defValue);
        }

        public boolean getBoolean(String key, boolean defValue) {
            return prefs.getBoolean(key, defValue);
        }

        public boolean getBoolean(String key) {
            // An absent key reads as false.
            return getBoolean(key, false);
        }

        public PrefsWrapper putString(String key, String value) {
            editor.putString(key, value);
            // apply updates the in-memory values immediately and writes to disk in the background
            // without reporting failure, so each put is visible to later getters right away.
            editor.apply();
            // Returning this allows chains such as open(ctx).putString("a", "x").putInt("b", 1),
            // where each call is applied separately.
            return this;
        }

        public PrefsWrapper putInt(String key, int value) {
            editor.putInt(key, value);
            editor.apply();
            return this;
        }

        public PrefsWrapper putBoolean(String key, boolean value) {
            editor.putBoolean(key, value);
            editor.apply();
            return this;
        }
    }
}
