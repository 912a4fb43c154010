/*
 * Thin logging wrapper: errors go to android.util.Log when enabled, file logs pass straight to
 * CzLog, and debug calls have no effect.
 */
package jl.obu.com.obu.BaseTool.common.basetool;

import android.util.Log;

import jl.obu.com.obu.BaseTool.cz.basetool.ui_work.util.log.CzLog;

public class LogUtil {

    private static boolean enabled = true;

    // 调试日志不输出
    public static void debug(String message) {
        // Both debug methods have empty bodies, so debug messages are dropped whatever enabled
        // holds.
        if (enabled) {
        }
    }

    public static void debugWithTag(String tag, String message) {
        if (enabled) {
        }
    }

    public static void fileLogWithTag(String tag, String message) {
        // File logging ignores the enabled flag.
        CzLog.fileLogWithTag(tag, message);
    }

    public static void error(String message) {
        if (enabled) {
            Log.e("LogUtil", message);
        }
    }

    public static void errorWithTag(String tag, String message) {
        if (enabled) {
            Log.e(tag, message);
        }
    }
}
