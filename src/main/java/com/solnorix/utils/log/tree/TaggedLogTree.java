/*
 * Logs under the tag fixed at construction and puts the caller's tag in brackets: fixed tag "App",
 * caller tag "Net" and message "timeout" give "[Net] timeout" under "App". A null caller tag
 * prints as "[null]".
 */
package com.solnorix.utils.log.tree;

import android.util.Log;

import com.solnorix.utils.log.LogFacade;

/**
 * Writes every message to logcat under one fixed tag, the caller's tag leading the text.
 */
public class TaggedLogTree implements LogFacade.Tree {
    private final String tag;

    public TaggedLogTree(String tag) {
        this.tag = tag;
    }

    @Override
    public void log(int priority, String callerTag, String message, Throwable t) {
        String text = "[" + callerTag + "] " + message;
        Log.println(priority, tag, t == null ? text : text + '\n' + Log.getStackTraceString(t));
    }
}
