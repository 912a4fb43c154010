/*
 * Appends timestamped lines to fixed text files on external storage. logErr, logOut and logWarning
 * add a one-letter severity prefix and share one main file, while logDump and logTest each write
 * to their own file. Every call goes through the three-argument doLog, which first checks the file
 * size, then opens the file in append mode, writes one line and closes it again. I/O failures are
 * only printed and never reach the caller.
 */
package com.lannovio.android_gvbledevicesdk.manage.utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class XLogger {

    public static void logErr(String szInfo) {
        doLog("e | " + szInfo, "e");
    }

    public static void logOut(String szInfo) {
        doLog("i | " + szInfo, "i");
    }

    public static void logWarning(String szInfo) {
        doLog("w | " + szInfo, "w");
    }

    public static void logDump(String szInfo) {
        doLog("/mnt/sdcard/goetc_dump.txt", szInfo, "");
    }

    public static void logTest(String szInfo) {
        doLog("/mnt/sdcard/goetc_test.txt", szInfo, "");
    }

    private static void doLog(String szContent, String szTag) {
        doLog("/mnt/sdcard/goetc.txt", szContent, szTag);
    }

    private static void doLog(String szFilename, String szContent, String szTag) {
        // The size check runs before the write, so a file can pass 1 MB by one line; at 1048577
        // bytes it is deleted and this line starts a new file.
        int nLimitSize = 1024 * 1024; //log文件最大1MB
        File logFile = new File(szFilename);
        if (logFile.exists() && logFile.isFile()) {
            long nSize = logFile.length();
            if (nSize > nLimitSize) {
                logFile.delete();
            }
        }

        try {
            // szTag is not written to the file
            if (szContent.length() <= 0) {
                // Empty content writes a bare CRLF with no timestamp.
                szContent = "";
            } else {
                String szPrefix = "<" + XTimer.datetimeString("yyyy/MM/dd HH:mm:ss.SSS") + "> ";
                szContent = szPrefix + szContent;
            }
            szContent += "\r\n";

            // Append mode keeps earlier lines; the writer is opened and closed on every call.
            FileWriter writer = new FileWriter(szFilename, true);
            writer.write(szContent);
            writer.flush();
            writer.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
