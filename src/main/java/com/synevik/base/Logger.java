package com.synevik.base;

import java.io.File;
import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Level;

/**
 * 日志：debug 与 error 写入 init 指定名称的日志，init 给出目录时另写入 目录/名称.log。
 */
public final class Logger {
    private static java.util.logging.Logger log = java.util.logging.Logger.getLogger("synevik");

    private Logger() {
    }

    public static void init(String name, String dir) {
        log = java.util.logging.Logger.getLogger(name);
        if (dir == null) {
            return;
        }
        try {
            new File(dir).mkdirs();
            log.addHandler(new FileHandler(new File(dir, name + ".log").getPath(), true));
        } catch (IOException e) {
            log.log(Level.WARNING, "log file " + dir, e);
        }
    }

    public static void debug(String message) {
        log.fine(message);
    }

    public static void debug(String message, Throwable e) {
        log.log(Level.FINE, message, e);
    }

    public static void error(String message, Throwable e) {
        log.log(Level.SEVERE, message, e);
    }
}
