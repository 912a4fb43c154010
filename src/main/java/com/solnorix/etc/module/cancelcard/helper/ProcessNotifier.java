/*
 * Keeps one process-wide list of string callbacks that progress pages add and remove, and calls
 * each one with an event type. register and unregister lock the instance. notifyEvent copies the
 * list under that lock and calls the callbacks after releasing it.
 */
package com.solnorix.etc.module.cancelcard.helper;

import com.solnorix.utils.callback.SimpleCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 开卡进度页的刷新通知：修改收货信息后通知进度页重新加载。
 */
public final class ProcessNotifier {

    private static final ProcessNotifier INSTANCE = new ProcessNotifier();

    /**
     * Guarded by the instance lock. register refuses null and duplicates, so each callback is
     * called at most once per event.
     */
    private final List<SimpleCallback<String>> callbacks = new ArrayList<>();

    private ProcessNotifier() {
    }

    public static ProcessNotifier getInstance() {
        return INSTANCE;
    }

    public synchronized void register(SimpleCallback<String> callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public synchronized void unregister(SimpleCallback<String> callback) {
        callbacks.remove(callback);
    }

    /** Hands the event type to every registered page. */
    public void notifyEvent(String type) {
        List<SimpleCallback<String>> copy;
        synchronized (this) {
            // Because the loop runs over a copy, a callback may register or unregister during the
            // loop without breaking it. A callback removed mid-loop still receives this event.
            copy = new ArrayList<>(callbacks);
        }
        for (SimpleCallback<String> callback : copy) {
            // Callbacks run on the thread that called notifyEvent.
            callback.onResult(type);
        }
    }
}
