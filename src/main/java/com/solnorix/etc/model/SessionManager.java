package com.solnorix.etc.model;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 充值流程结束时通知仍打开的相关页面
 */
public final class SessionManager {

    private static final SessionManager INSTANCE = new SessionManager();

    private final List<SessionListener> listeners = new CopyOnWriteArrayList<>();

    private SessionManager() {
    }

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    public void addListener(SessionListener listener) {
        listeners.add(listener);
    }

    public void removeListener(SessionListener listener) {
        listeners.remove(listener);
    }

    /**
     * Each listener is told once and then dropped.
     */
    public void notifyListeners() {
        for (SessionListener listener : listeners) {
            listeners.remove(listener);
            listener.onNotify();
        }
    }

    public interface SessionListener {
        void onNotify();
    }
}
