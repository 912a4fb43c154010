/*
 * Sends each message to logcat at its priority under the caller's tag, with a null tag becoming
 * empty, and appends the throwable's stack trace after a newline.
 */
package com.solnorix.utils.log.tree;

import android.util.Log;

import com.solnorix.utils.log.LogFacade;

/**
 * Writes every message to logcat under its own tag.
 */
public class DebugLogTree implements LogFacade.Tree {
    @Override
    public void log(int priority, String tag, String message, Throwable t) {
        Log.println(priority, tag == null ? "" : tag, t == null ? message : message + '\n' + Log.getStackTraceString(t));
    }
}
