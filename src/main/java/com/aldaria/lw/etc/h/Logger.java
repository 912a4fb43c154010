/*
 * Writes tagged lines to the Android log and to an hourly text file on external storage, gated by
 * the flags in BleCommonVariable. Each writeLog call opens the file in append mode, writes one
 * millisecond-timestamped line preceded by CRLF, closes the file, and then asks the media scanner
 * to index it. lastFilePath is shared static state and is overwritten on every call.
 */
package com.aldaria.lw.etc.h;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.aldaria.lw.etc.config.BleCommonVariable;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Uses the same directory and hourly file names as FileLogger, so both write into the same file.
 */
public class Logger {

    /**
     * Resolved once, at class load, from the external storage path.
     */
    public final static String logDir = Environment.getExternalStorageDirectory().getPath()
        + "/ObuIssue/WJ_LOG_COM/";
    public static String lastFilePath = "";
    /**
     * This pattern names the file, so every line written within the same clock hour goes to one
     * file.
     */
    public static SimpleDateFormat hourFormat = new SimpleDateFormat("yyyy_MM_dd_HH");// 时间格式

    public static SimpleDateFormat msFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");// 时间格式

    public static SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 时间格式

    /**
     * Broadcasts ACTION_MEDIA_SCANNER_SCAN_FILE for the path so the media store picks up the
     * updated file.
     */
    public static void notifyMediaScanner(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(path));
        intent.setData(uri);
        context.sendBroadcast(intent);
    }

    /**
     * Always goes to the Android log, but to the file only when initialFlag is set.
     */
    public static void logError(String info) {
        android.util.Log.e("wjblesdk", info);

        writeLog("wjblesdk" + "-LogE==", info);
    }

    // Appends a timestamped line to the hourly log file, subject to the log level flags.
    public static void writeLog(String str, String logString) {
        // Info lines need connectedFlag; warning and error lines need initialFlag.
        if (str.contains("LogI")) {
            if (!BleCommonVariable.connectedFlag)
                return;
        }
        if (str.contains("LogW") || str.contains("LogE")) {
            if (!BleCommonVariable.initialFlag)
                return;
        }
        FileWriter logfWriter = null;
        String logDir = Logger.logDir;
        try {
            File logDirFile = new File(logDir);
            if (!logDirFile.exists()) {
                // If the directory cannot be created, the FileWriter below throws IOException,
                // which is only printed, and the line is lost.
                logDirFile.mkdirs();
            }
            // One file per hour, appended to.
            lastFilePath = logDir + hourFormat.format(new Date()) + ".txt";
            if (logString == null) {
                logString = "空";
            }
            // An empty message logs the tag alone, and null logs a placeholder.
            if (logString.equals("")) {
                logString = msFormat.format(new Date()) + "-->" + str;
            } else {
                logString = msFormat.format(new Date()) + "-->" + str + logString;
            }
            // Opening with true appends, so earlier lines from the same hour are kept.
            logfWriter = new FileWriter(lastFilePath, true);
            logfWriter.write("\r\n" + logString);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (logfWriter != null) {
                    logfWriter.close();
                }
                // The broadcast is sent even if writing failed.
                if (BleCommonVariable.context != null) {
                    // lastFilePath was assigned in the try block, so the broadcast names the
                    // current hour's file.
                    notifyMediaScanner(BleCommonVariable.context, lastFilePath);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Info lines go only to the file, and only while connectedFlag is set; nothing is sent to the
     * Android log.
     */
    public static void logInfo(String info) {
        writeLog("wjblesdk" + "-LogI==", info);
    }
}
