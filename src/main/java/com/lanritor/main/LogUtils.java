/*
 * Thin wrappers over android.util.Log that send each message under one fixed tag at info, debug,
 * error or warning level.
 */
package com.lanritor.main;

import android.util.Log;

/**
 * SDK 日志
 */
public class LogUtils {
    private static final String TAG = "ArtcSdk";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }
}
