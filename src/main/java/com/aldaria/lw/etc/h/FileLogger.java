/*
 * Appends timestamped log lines to one text file per hour in a fixed folder on external storage.
 * It also holds a BLE readiness check and an APDU re-packer. logInfo and logWarning tag each
 * message and pass it to writeLog, which filters by tag using flags in BleCommonVariable. After
 * each write, writeLog asks the media scanner to index the file when a context is stored there.
 * lastFilePath and the SimpleDateFormat fields are shared static state, and SimpleDateFormat is
 * not thread-safe.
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

public class FileLogger {

    /**
     * Computed once from the external storage root when the class loads. writeLog creates the
     * folder on demand.
     */
    public final static String logDir = Environment.getExternalStorageDirectory().getPath()
        + "/ObuIssue/WJ_LOG_COM/";
    /**
     * Set by each writeLog call before the file is opened, so it names the current hour's file
     * even if the write then fails.
     */
    public static String lastFilePath = "";
    /**
     * Hour-precision name, so all writes within one hour append to the same yyyy_MM_dd_HH.txt
     * file.
     */
    public static SimpleDateFormat hourFormat = new SimpleDateFormat("yyyy_MM_dd_HH");// 时间格式

    public static SimpleDateFormat msFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");// 时间格式

    public static SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 时间格式

    /**
     * Broadcasts a scan request for the single file at path and needs a non-null context.
     */
    public static void notifyMediaScanner(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(path));
        intent.setData(uri);
        context.sendBroadcast(intent);
    }

    // Appends a timestamped line to the hourly log file, subject to the log level flags.
    public static void writeLog(String str, String logString) {
        // LogI messages are kept only while connectedFlag is set, and LogW or LogE messages only
        // while initialFlag is set. Tags with none of these are always written.
        if (str.contains("LogI") && !BleCommonVariable.connectedFlag) {
            return;
        } else if ((str.contains("LogW") || str.contains("LogE")) && !BleCommonVariable.initialFlag) {
            return;
        }
        FileWriter logfWriter = null;
        String logDir = FileLogger.logDir;
        try {
            File logDirFile = new File(logDir);
            if (!logDirFile.exists()) {
                logDirFile.mkdirs();
            }
            lastFilePath = logDir + hourFormat.format(new Date()) + ".txt";
            // A null message becomes a placeholder, and an empty message leaves only timestamp,
            // arrow and tag.
            if (logString == null) {
                logString = "空";
            }
            if (logString.equals("")) {
                logString = msFormat.format(new Date()) + "-->" + str;
            } else {
                logString = msFormat.format(new Date()) + "-->" + str + logString;
            }
            // Append mode with CRLF written before each entry, so the file begins with a blank
            // line and its last line has no terminator.
            logfWriter = new FileWriter(lastFilePath, true);
            logfWriter.write("\r\n" + logString);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The scan broadcast runs even after a failed write, but an IOException from close
            // skips it.
            try {
                if (logfWriter != null) {
                    logfWriter.close();
                }
                if (BleCommonVariable.context != null) {
                    notifyMediaScanner(BleCommonVariable.context, lastFilePath);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * True only when mtu is not 21 and service, device and adapter are all non-null.
     */
    public static boolean isReady() {
        return (BleCommonVariable.mtu != 21) && BleCommonVariable.bleService != null && BleCommonVariable.device != null
            && BleCommonVariable.adapter != null;
    }

    // Splits the length-prefixed APDUs after the leading count byte and re-packs them with a 1-based index each.
    public static byte[] packApdu(byte[] bs, int offset) {
        int count, i, j, k;
        byte[] apdu = new byte[Math.max(offset, 0) + 10];
        byte[] apdu_Len = new byte[5];
        byte[][] apdu_Data = new byte[5][100];

        byte[] cmdAPDU_Str;
        // Reads at most the first offset bytes, parsing up to five entries of at most 100 data
        // bytes each.
        int limit = Math.min(offset, bs.length);
        count = bs.length > 0 ? bs[0] : 0;
        // The count byte is clamped to 0..5. Entries it names beyond those parsed come out as an
        // index plus a zero length.
        count = Math.max(0, Math.min(count, apdu_Len.length));
        i = 1;
        j = 0;
        while (i < limit && j < apdu_Len.length) {
            apdu_Len[j] = bs[i++];
            for (k = 0; k < apdu_Len[j] && k < apdu_Data[j].length && i < limit; k++)
                apdu_Data[j][k] = bs[i++];
            // A truncated entry's length is cut to the bytes actually copied. A length byte above
            // 127 reads as negative, so it gets no data and is emitted unchanged.
            if (k < apdu_Len[j])
                apdu_Len[j] = (byte) k;
            j++;
        }
        k = 0;
        // With bs {02,02,AA,BB,01,CC} and offset 6, the output is 01 02 AA BB 02 01 CC, seven
        // bytes.
        for (i = 0; i < count; i++) {
            apdu[k++] = (byte)(i + 1);
            apdu[k++] = apdu_Len[i];
            for (j = 0; j < apdu_Len[i]; j++)
                apdu[k++] = apdu_Data[i][j];
        }
        cmdAPDU_Str = new byte[k];
        System.arraycopy(apdu, 0, cmdAPDU_Str, 0, k);
        FileLogger.logInfo("cmdAPDU_Str = " + HexCodec.toHexString(cmdAPDU_Str));
        return cmdAPDU_Str;
    }

    /**
     * Tagged LogI, so these lines are written only while connectedFlag is set.
     */
    public static void logInfo(String info) {
        writeLog("wjsdk-LogI==", info);
    }

    /**
     * Tagged LogW, so these lines are written only while initialFlag is set.
     */
    public static void logWarning(String info) {
        writeLog("wjsdk-LogW==", info);

    }

}
