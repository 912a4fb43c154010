/*
 * Runs or queues work on the Android main thread through one Handler bound to the main looper, and
 * tests the current thread against the main thread's id, read once at class load.
 */
package com.solnorix.utils;

import android.os.Handler;
import android.os.Looper;

public final class MainThread {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final long mainThreadId = mainHandler.getLooper().getThread().getId();

    public static void runOnMainThread(Runnable action) {
        // On the main thread the action runs synchronously before this method returns; from any
        // other thread it is queued and runs later.
        if (isMainThread()) {
            action.run();
        } else {
            post(action);
        }
    }

    public static boolean isMainThread() {
        return Thread.currentThread().getId() == mainThreadId;
    }

    public static void post(Runnable action) {
        mainHandler.post(action);
    }

    public static void postDelayed(Runnable action, long delayInMillis) {
        mainHandler.postDelayed(action, delayInMillis);
    }
}
