/*
 * Static logging front: each call builds one text and hands it, with priority, tag and throwable,
 * to every planted Tree in planting order. With no tree planted nothing is written. Priorities are
 * the android.util.Log constants.
 */
package com.solnorix.utils.log;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 日志门面：消息交给已种下的每棵 Tree，没有 Tree 时不输出
 */
public final class LogFacade {

    private static final List<Tree> TREES = new CopyOnWriteArrayList<>();

    private LogFacade() {
    }

    /**
     * There is no duplicate check, so planting the same tree twice logs every message twice.
     */
    public static void plant(Tree tree) {
        TREES.add(tree);
    }

    public static void verbose(String tag, String message) {
        log(Log.VERBOSE, tag, null, message);
    }

    public static void verbose(String tag, String message, Throwable t) {
        log(Log.VERBOSE, tag, t, message);
    }

    public static void verbose(String tag, Throwable t, String message, Object... args) {
        log(Log.VERBOSE, tag, t, message, args);
    }

    public static void info(String tag, String message) {
        log(Log.INFO, tag, null, message);
    }

    public static void info(String tag, Throwable t, String message, Object... args) {
        log(Log.INFO, tag, t, message, args);
    }

    public static void warn(String tag, String message) {
        log(Log.WARN, tag, null, message);
    }

    public static void warn(String tag, Throwable t, String message, Object... args) {
        log(Log.WARN, tag, t, message, args);
    }

    private static void log(int priority, String tag, Throwable t, String message, Object... args) {
        String text = message == null ? "" : message;
        // Formatting happens only when args were passed, so a message containing % with no args is
        // kept verbatim; with args, a pattern that does not match them throws from the logging
        // call.
        if (args != null && args.length > 0) {
            text = String.format(text, args);
        }
        for (Tree tree : TREES) {
            tree.log(priority, tag, text, t);
        }
    }

    /**
     * One log output.
     */
    public interface Tree {
        void log(int priority, String tag, String message, Throwable t);
    }
}
