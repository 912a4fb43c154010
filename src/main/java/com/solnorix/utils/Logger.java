/*
 * Static front over LogFacade: configure plants a debug tree, plus a tagged tree for a non-empty
 * tag, only when debug is on, and each log overload forwards its tag, optional throwable and
 * format arguments.
 */
package com.solnorix.utils;

import com.solnorix.utils.log.LogFacade;
import com.solnorix.utils.log.tree.DebugLogTree;
import com.solnorix.utils.log.tree.TaggedLogTree;
import com.solnorix.utils.text.StringUtils;

public final class Logger {
    private static boolean debug = false;

    /**
     * @deprecated use {@link #configure(LogConfig)} instead
     */
    @Deprecated
    public static void setDebug(boolean debug) {
        // Wraps the flag in a LogConfig so both entry points go through configure.
        Logger.configure(new LogConfig().setDebug(debug));
    }

    public static void configure(LogConfig config) {
        // The static flag is assigned first; when it is false the method returns early and plants
        // nothing.
        if (!(debug = config.debug)) {
            return;
        }
        LogFacade.plant(new DebugLogTree());

        if (!StringUtils.isEmpty(config.tag)) {
            LogFacade.plant(new TaggedLogTree(config.tag));
        }
    }

    @Deprecated
    public static void logVerbose(String tag, String message, Throwable t) {
        LogFacade.verbose(tag, message, t);
    }

    public static void logVerbose(String tag, String message) {
        LogFacade.verbose(tag, message);
    }

    public static void logVerbose(String tag, String message, Object... args) {
        // Routes through the throwable overload with a null throwable.
        logVerbose(tag, null, message, args);
    }

    public static void logVerbose(String tag, Throwable t, String message, Object... args) {
        LogFacade.verbose(tag, t, message, args);
    }

    public static void logVerbose(Throwable t) {
        // Logs only the throwable, with an empty tag and message.
        logVerbose("", t, "");
    }

    /**
     * @see #logInfo(String, String)
     */
    public static void logInfo(String message) {
        // Uses an empty tag.
        logInfo("", message);
    }

    public static void logInfo(String tag, String message) {
        LogFacade.info(tag, message);
    }

    public static void logInfo(String tag, String message, Object... args) {
        logInfo(tag, null, message, args);
    }

    public static void logInfo(String tag, Throwable t, String message, Object... args) {
        LogFacade.info(tag, t, message, args);
    }

    public static void logWarning(String tag, String message) {
        LogFacade.warn(tag, message);
    }

    public static void logWarning(String tag, String message, Object... args) {
        logWarning(tag, null, message, args);
    }

    public static void logWarning(String tag, Throwable t, String message, Object... args) {
        LogFacade.warn(tag, t, message, args);
    }

    /**
     * Defaults are debug false and a null tag, so configure(new LogConfig()) turns debug off and
     * plants no trees.
     */
    public static class LogConfig {
        private String tag;
        private boolean debug;
        public LogConfig setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

    }

}
