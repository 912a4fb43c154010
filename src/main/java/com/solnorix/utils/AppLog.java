/*
 * Static logging over android.util.Log. The forms without a tag argument use the fixed tag
 * EtcPlugin; the rest take a tag. Every message goes through String.valueOf, so a null message
 * logs as "null". The short names d and i, along with logDebug and printStackTrace, only forward
 * to debug, info and logException.
 */
package com.solnorix.utils;

import android.util.Log;

/**
 * 插件日志，统一走 android.util.Log
 */
public final class AppLog {

    private static final String TAG = "EtcPlugin";

    private AppLog() {
    }

    public static void log(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    /**
     * args are String.format arguments; a trailing Throwable is logged with its stack.
     */
    public static void log(String tag, String msg, Object... args) {
        Throwable t = null;
        // A trailing Throwable is taken for its stack, and it still stays in args when the text is
        // formatted.
        if (args != null && args.length > 0 && args[args.length - 1] instanceof Throwable) {
            t = (Throwable) args[args.length - 1];
        }
        String text = String.valueOf(msg);
        // Formatting runs only when there are args and the text contains '%'. A bad pattern keeps
        // the raw text, so ("n=%d", "a") logs "n=%d".
        if (args != null && args.length > 0 && text.contains("%")) {
            try {
                text = String.format(text, args);
            } catch (Exception ignored) {
            }
        }
        // t is null unless the last arg was a Throwable; in that case Log.i also prints the stack.
        Log.i(tag, text, t);
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        info(tag, msg);
    }

    public static void logDebug(Object msg) {
        debug(String.valueOf(msg));
    }

    public static void logInfo(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void logError(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void logError(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }

    public static void logException(Throwable t) {
        Log.e(TAG, "exception", t);
    }

    public static void printStackTrace(Throwable t) {
        logException(t);
    }
}
