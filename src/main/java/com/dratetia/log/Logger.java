/*
 * Static helpers take a module name and a message for the INFO, WARN and ERROR levels, and each
 * builds a "[module] [LEVEL] message" string.
 */
package com.dratetia.log;

import android.util.Log;

/**
 * Only error writes to the Android log, using the module as the tag.
 */
public class Logger {

    public static void info(String module, String message) {
        String logMessage = String.format("[%s] [%s] %s", module, "INFO", message);
    }

    public static void error( String module,String message) {

        // Log.e receives the raw message, not the formatted line with the level prefix.
        Log.e(module, message);
        String logMessage = String.format("[%s] [%s] %s", module, "ERROR", message);
    }

    public static void warn(String module, String message) {
        String logMessage = String.format("[%s] [%s] %s", module, "WARN", message);
    }
}
