/*
 * Fans one message out to every registered callback; the Callback-named methods only forward to
 * the Listener-named ones. Null is ignored and a callback already present (by equals) is not added
 * twice. The copy-on-write list lets callbacks unregister during a notification without disturbing
 * the pass in progress.
 */
package com.solnorix.utils;

import com.solnorix.utils.callback.SimpleCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 状态变化通知：监听者（addListener / addCallback 是同一件事）在 notifyListeners 时收到消息
 */
public class BaseNotifier {

    private final List<SimpleCallback> callbacks = new CopyOnWriteArrayList<>();

    public void addListener(SimpleCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeListener(SimpleCallback callback) {
        callbacks.remove(callback);
    }

    public void addCallback(SimpleCallback callback) {
        addListener(callback);
    }

    public void removeCallback(SimpleCallback callback) {
        removeListener(callback);
    }

    @SuppressWarnings("unchecked")
    public void notifyListeners(Object message) {
        // Calls onCallback directly, so a callback that overrides only onResult receives nothing
        // from here.
        for (SimpleCallback callback : callbacks) {
            callback.onCallback(message);
        }
    }
}
