/*
 * Static switches that route messages. logWithTag and log go to Android logcat at error level when
 * logcatEnabled is set, and every method hands its message to LogPrinter when fileEnabled is set.
 * The fileLog variants never reach logcat.
 */
package jl.obu.com.obu.BaseTool.cz.basetool.ui_work.util.log;

import android.util.Log;

/** log工具类 */
public class CzLog {

    //是否控制台打印
    public static boolean logcatEnabled = true;
    //是否开启打印到文件
    public static boolean fileEnabled = false;
    private static String tagPrefix = "";

    public static void fileLogWithTag(String tag, String msg) {
        if (logcatEnabled) {
            // 此方法只写文件，不打印到控制台
        }
        if (fileEnabled) {
            LogPrinter.getInstance().printWithTag(tagPrefix + tag, msg);
        }
    }

    public static void logWithTag(String tag, String msg) {
        if (logcatEnabled) {
            Log.e(tagPrefix + tag, msg);
        }
        if (fileEnabled) {
            LogPrinter.getInstance().printWithTag(tagPrefix + tag, msg);
        }
    }

    public static void fileLog(String content) {
        if (logcatEnabled) {
            // 此方法只写文件，不打印到控制台
        }
        if (fileEnabled) {
            // The prefix alone is passed as the tag, so LogPrinter stores the prefix, a colon,
            // then the content.
            LogPrinter.getInstance().printWithTag(tagPrefix, content);
        }
    }

    public static void log(String content) {
        if (logcatEnabled) {
            Log.e(tagPrefix, content);
        }
        if (fileEnabled) {
            LogPrinter.getInstance().printWithTag(tagPrefix, content);
        }
    }

}
