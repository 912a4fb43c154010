/*
 * A static logging switch: the e overloads write to Log.e under the tag LogUtils only after
 * setDebug(true), because sDebug starts false. The i and v overloads have empty bodies.
 */
package com.solnorix.etcobureader.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "LogUtils";
    private static boolean sDebug = false;

    public static boolean isDebug() {
        return sDebug;
    }

    public static void setDebug(boolean isDebug) {
        sDebug = isDebug;
    }

    public static void e(String msg) {
        if (sDebug) {
            Log.e(TAG, msg);
        }
    }

    public static void e(Throwable throwable) {
        if (sDebug && throwable != null) {
            // String.valueOf turns a null message into the text "null" instead of throwing.
            Log.e(TAG, String.valueOf(throwable.getMessage()));
        }
    }

    public static void d(Object message) {
        if (sDebug && message != null) {
            message.toString();
        }
    }

    public static void i(String s, String toString, Throwable e) {
    }

    public static void i(String s) {
    }

    public static void v(String simpleName) {
    }
}
