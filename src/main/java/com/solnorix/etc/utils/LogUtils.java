/*
 * Gates Logger output behind a static flag that starts false, so nothing is logged until
 * setLoggable(true) is called.
 */
package com.solnorix.etc.utils;

import com.orhanobut.logger.Logger;

/**
 * @describe 应用日志相关工具类
 */
public class LogUtils {
    private static boolean loggable;

    //日志是否可用
    public static boolean isLoggable() {
        return loggable;
    }

    public static void setLoggable(boolean logable) {
        // This line logs the change whether or not logging was on before.
        Logger.d("LogUtils", "[setLoggable] " + logable);
        loggable = logable;
    }

    public static void logError(String msg) {
        if (isLoggable()) {
            Logger.e(msg);
        }
    }

    public static void logDebug(Object msg) {
        if (isLoggable()) {
            // A null message is logged as "null" instead of failing on toString().
            String message = "null";
            if (msg != null) {
                message = msg.toString();
            }
            Logger.d(message);
        }
    }

    public static void logInfo(String msg) {
        if (isLoggable()) {
            Logger.i(msg);
        }
    }

    public static void logVerbose(String msg) {
        if (isLoggable()) {
            Logger.v(msg);
        }
    }
}
