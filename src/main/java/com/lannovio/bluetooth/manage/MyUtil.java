/*
 * Writes debug logs under one tag and converts hex text to bytes.
 */
package com.lannovio.bluetooth.manage;

import android.util.Log;

/**
 * 金溢旧版 SDK 日志与十六进制转换
 */
public class MyUtil {
    private static final String TAG = "JinYiBle";

    public static void writeLog(String text) {
        // valueOf logs a null text as "null".
        Log.d(TAG, String.valueOf(text));
    }

    /**
     * "0A1B" -> {0x0A, 0x1B}
     */
    public static byte[] hexToBin(String hex) {
        // An odd final hex digit is ignored.
        byte[] bin = new byte[hex.length() / 2];
        for (int i = 0; i < bin.length; i++) {
            bin[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bin;
    }
}
