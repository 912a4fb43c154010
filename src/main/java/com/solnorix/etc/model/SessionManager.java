/*
 * Process-wide one-shot broadcast: pages register a listener, and a single notifyListeners call
 * tells each registered listener once and then forgets all of them.
 */
package com.solnorix.etc.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面间的会话通知：充值完成后通知仍打开的充值记录页关闭
 */
public class SessionManager {

    private static final SessionManager INSTANCE = new SessionManager();

    private final List<SessionListener> listeners = new ArrayList<>();

    public interface SessionListener {
        void onNotify();
    }

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addListener(SessionListener listener) {
        // Null and duplicate registrations are ignored, so a page that registers twice is still
        // notified only once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Each listener is told once; the list is cleared so finished pages are not held.
     */
    public void notifyListeners() {
        List<SessionListener> copy;
        // The list is copied and cleared under the lock, while the calls run outside it, so a
        // listener may re-register during onNotify; it is then kept for the next notification.
        synchronized (this) {
            copy = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (SessionListener listener : copy) {
            listener.onNotify();
        }
    }
}
