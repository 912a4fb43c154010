/*
 * Routes log messages to Logcat or to a dated text file, chosen on each call by the static isDebug
 * flag. Every overload funnels into log(level, tag, message): in debug mode only ERROR-level
 * messages reach Logcat; otherwise the message is timestamped and appended to a per-day file under
 * mLogPath regardless of level or tag. A registered OnLogDataCallback also gets each file line
 * while openLogCallback is in effect.
 */
package com.lannovio.ble.sdk.utils;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.lannovio.ble.sdk.callback.OnLogDataCallback;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Logger {
    private static final String TAG = "Logger";
    public static boolean isDebug = false;
    /**
     * Computed once when the class loads; reassigning it redirects later writes, since writeLog
     * rebuilds the file path on every call.
     */
    public static String mLogPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/LANNOVIO/BleTest";
    private static boolean mIsOpenLogDataCallback = false;
    private static OnLogDataCallback mOnLogDataCallback;

    public static void setOnLogDataCallback(OnLogDataCallback onLogDataCallback) {
        mOnLogDataCallback = onLogDataCallback;
    }

    public static void openLogCallback() {
        mIsOpenLogDataCallback = true;
    }

    public static void closeLogCallback() {
        mIsOpenLogDataCallback = false;
    }

    /**
     * 该方法用来创建日志目录
     */
    public static void createLogDirs() {
        try {
            File path = new File(mLogPath);
            if (!path.exists()) {
                path.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * log日志打印
     * @param message message
     */
    public static void log(String message) {
        // One-argument messages use INFO level, so with isDebug set they are not shown at all.
        log(Log.INFO, message);
    }

    /**
     * log日志打印
     * @param level level
     * @param message message
     */
    public static void log(int level, String message) {
        log(level, "", message);
    }

    /**
     * log日志打印
     * @param tag tag
     * @param message message
     */
    public static void log(String tag, String message) {
        log(Log.INFO, tag, message);
    }

    /**
     * log日志打印
     * @param level level
     * @param tag tag
     * @param message message
     */
    public static void log(int level, String tag, String message) {
        if (isDebug) {
            Logger.debug(level, tag, message);
        } else {
            Logger.writeLog(message);
        }
    }

    /**
     * log日志打印，仅输出 error 级别
     * @param level level
     * @param tag tag
     * @param msg msg
     */
    private static void debug(int level, String tag, String msg) {
        // An empty tag, as passed by the tag-less overloads, falls back to the Logger tag.
        if (TextUtils.isEmpty(tag)) {
            tag = TAG;
        }

        switch (level) {
            case Log.ERROR:
                Log.e(tag, msg);
                break;
        }
    }

    /**
     * 这个方法是将输入的字符串写入到日志目录下的 ble_log_yyyy-MM-dd.txt 文件中
     * @param msg msg
     */
    private static void writeLog(String msg) {
        Date nowDate = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.getDefault());
        String slogInfo = simpleDateFormat.format(nowDate);
        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // One file per calendar day: the name is ble_log_ plus the yyyy-MM-dd date and .txt, while
        // each line starts with the millisecond timestamp, a full-width colon, the message and
        // CRLF.
        String sFileName = mLogPath + "/ble_log_" + simpleDateFormat1.format(nowDate) + ".txt";
        createLogDirs();

        try {
            FileWriter fw = new FileWriter(sFileName, true);
            slogInfo = slogInfo + "：" + msg + "\r\n";
            // The callback gets the formatted line before it is written, so it still fires if the
            // write then fails.
            if (mOnLogDataCallback != null && mIsOpenLogDataCallback) {
                mOnLogDataCallback.onLogData(slogInfo);
            }
            fw.write(slogInfo);
            fw.flush();
            fw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
