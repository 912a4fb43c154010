/*
 * A static wrapper over android.util.Log that skips every call while enabled is false. The tag
 * comes from the owner argument: a String is used as the tag directly, any other object gives its
 * simple class name, and null falls back to the CardBleSDK tag.
 */
package com.dalviza.blecardsdk.libaries.utils;

import android.util.Log;

/**
 * SDK日志：标签取调用对象的类名（传入字符串时直接作为标签）
 */
public class Logger {
    private static final String TAG = "CardBleSDK";
    /**
     * Public and static, so any caller can switch off all SDK logging at once.
     */
    public static boolean enabled = true;

    private static String tag(Object owner) {
        if (owner == null) {
            return TAG;
        }
        return owner instanceof String ? (String) owner : owner.getClass().getSimpleName();
    }

    public static void d(Object owner, String msg) {
        if (enabled) Log.d(tag(owner), msg);
    }

    /**
     * Same as d: both log at debug level with the owner's tag.
     */
    public static void debug(Object owner, String msg) {
        if (enabled) Log.d(tag(owner), msg);
    }

    public static void verbose(Object owner, String msg) {
        if (enabled) Log.v(tag(owner), msg);
    }

    public static void info(Object owner, String msg) {
        if (enabled) Log.i(tag(owner), msg);
    }

    public static void warn(Object owner, String msg) {
        if (enabled) Log.w(tag(owner), msg);
    }

    /**
     * Unlike warn(Object, String), this overload always uses the default tag.
     */
    public static void warn(String msg) {
        if (enabled) Log.w(TAG, msg);
    }

    public static void error(Object owner, String msg) {
        if (enabled) Log.e(tag(owner), msg);
    }

    /**
     * Logs at info level under the default tag, whereas logWithTag lets the caller choose the tag.
     */
    public static void log(String msg) {
        if (enabled) Log.i(TAG, msg);
    }

    public static void logWithTag(String tag, String msg) {
        if (enabled) Log.i(tag, msg);
    }
}
