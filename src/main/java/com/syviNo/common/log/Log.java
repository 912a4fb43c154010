/*
 * Formats a tag, a fixed INFO level and a message into one bracketed line.
 */
package com.syviNo.common.log;

public class Log {
    public static void info(String tag, String msg) {
        String.format("[%s] [%s] %s", tag, "INFO", msg);
    }
}
