/*
 * Holds a process-wide list of state machines in an eagerly created static singleton. The
 * Bluetooth state receiver walks this list on each adapter change.
 */
package com.dratetia.bleapi.service;

import com.dratetia.bleapi.transfer.StateMachine;

import java.util.ArrayList;
import java.util.List;

public class ListenerRegistry {
    private static final ListenerRegistry instance = new ListenerRegistry();

    private List<StateMachine> listeners = new ArrayList<>();

    public static ListenerRegistry getInstance() {
        return instance;
    }

    public void addListener(StateMachine listener) {
        // Null and already-present machines (compared by equals) are skipped, so each machine is
        // listed at most once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public List<StateMachine> getListeners() {
        // Returns the backing list itself, so callers see later additions and can modify it
        // directly.
        return listeners;
    }
}
