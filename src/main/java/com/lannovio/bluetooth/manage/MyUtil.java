package com.lannovio.bluetooth.manage;

import android.util.Log;

/**
 * 金溢旧版 SDK 日志
 */
public class MyUtil {
    private static final String TAG = "JinYiBle";

    public static void writeLog(String text) {
        Log.d(TAG, String.valueOf(text));
    }
}
