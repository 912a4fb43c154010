/*
 * Sends info and warning messages to FileLogger under fixed tags, checks shared BLE state for
 * readiness, and supplies the log file date and line time.
 */
package com.aldaria.etcble.b;

import com.aldaria.etcble.d.BleState;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LogHelper {

    public static void logInfo(String message){
        FileLogger.writeLog("showLogI", message);
    }
    public static void logWarn(String message){
        FileLogger.writeLog("showLogW", message);
    }

    public static boolean isReady(){
        // Ready needs a state other than 21 and a non-null callback, device and adapter.
        if (BleState.state!= 21 && BleState.callback != null && BleState.device != null && BleState.adapter != null){
            return true;
        }
        return false;
    }

    public static String currentDate() {
        Date now = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String str = dateFormat.format(now);

        // Of yyyyMMddHHmmss, the first eight characters give yyyyMMdd; currentTime returns the
        // remaining HHmmss.
        return str.substring(0,8);
    }

    public static String currentTime() {
        Date now = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String str = dateFormat.format(now);

        return str.substring(8);
    }
}
