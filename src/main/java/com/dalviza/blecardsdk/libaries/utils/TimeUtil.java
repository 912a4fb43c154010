/*
 * Returns the current UNIX time in seconds as eight uppercase hex digits; for example, 1000
 * seconds gives 000003E8.
 */
package com.dalviza.blecardsdk.libaries.utils;

import java.util.Locale;

/**
 * 当前时间：UNIX秒数的8位十六进制
 */
public class TimeUtil {
    public static String currentTime() {
        return String.format(Locale.US, "%08X", System.currentTimeMillis() / 1000);
    }
}
