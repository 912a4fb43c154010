/*
 * Appends timestamped lines to a per-day text file in a folder on external storage, creating the
 * folder on first use. Each line is time, tag and message, ended by CRLF, with date and time taken
 * from LogHelper. Failures are reported through LogHelper, which calls back into writeLog, so a
 * static flag cuts that loop.
 */
package com.aldaria.etcble.b;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class FileLogger {

    // set while a write failure is being reported, so the report cannot recurse into writeLog
    private static boolean reportingFailure = false;

    public static String logDirectory(){
        String dir = null;
        // 外部SD
        dir = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? Environment.getExternalStorageDirectory().getPath() : null;
        dir = dir+"/aldariaBle/blelog";
        return dir;
    }
    /**
     * Returns true only when the line was written and both writers closed; returns false while a
     * failure is being reported, when the folder cannot be made, or on an IOException.
     */
    public static boolean writeLog(String tag, String text){
        if (reportingFailure) {
            return false;
        }
        boolean isSuccess = false;
        try {
            File wjdir = new File(logDirectory());
            if (wjdir.exists()){
                // Opened in append mode, so each call adds one line to that day's yyyyMMdd.txt
                // file.
                FileWriter fw = new FileWriter(logDirectory()+"/"+ LogHelper.currentDate()+".txt", true);
                BufferedWriter bw = new BufferedWriter(fw);
                bw.write(LogHelper.currentTime()+":"+tag+"  "+text);
                bw.write("\r\n");
                bw.close();
                fw.close();
                isSuccess = true;
            }else {
                // If mkdirs fails, nothing is written and the method returns false.
                if (wjdir.mkdirs()){
                    FileWriter fw = new FileWriter(logDirectory()+"/"+ LogHelper.currentDate()+".txt", true);
                    BufferedWriter bw = new BufferedWriter(fw);
                    bw.write(LogHelper.currentTime()+":"+tag+"  "+text);
                    bw.write("\r\n");
                    bw.close();
                    fw.close();
                    isSuccess = true;
                    LogHelper.logInfo("wjdir.mkdirs() ok");
                }else {
                    reportingFailure = true;
                    LogHelper.logWarn("wjdir.mkdirs() no");
                    // Cleared right after the report so later calls write normally again.
                    reportingFailure = false;
                }
            }
        } catch (IOException e2) {
            e2.printStackTrace();
            reportingFailure = true;
            LogHelper.logWarn(e2.toString());
            reportingFailure = false;
        }


        return isSuccess;
    }
}
