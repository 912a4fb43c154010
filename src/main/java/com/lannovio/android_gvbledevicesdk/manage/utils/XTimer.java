/*
 * Sleeps the calling thread and formats the current time using a pattern the caller gives.
 */
package com.lannovio.android_gvbledevicesdk.manage.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 延时与时间格式化
 */
public class XTimer {
    public static void delayms(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Sets the interrupt flag again so the caller can still detect the interruption.
            Thread.currentThread().interrupt();
        }
    }

    public static String datetimeString(String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
    }
}
