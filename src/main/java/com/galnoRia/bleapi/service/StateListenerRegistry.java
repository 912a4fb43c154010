/*
 * Holds one process-wide list of GattStateMachine instances, which the Bluetooth state receiver
 * walks on adapter on and off.
 */
package com.galnoRia.bleapi.service;

import com.galnoRia.bleapi.connect.GattStateMachine;

import java.util.ArrayList;
import java.util.List;

public class StateListenerRegistry {

    /**
     * Created eagerly when the class loads.
     */
    private static final StateListenerRegistry instance = new StateListenerRegistry();

    private List<GattStateMachine> listeners;

    private StateListenerRegistry() {
        listeners = new ArrayList<>();
    }

    public static StateListenerRegistry getInstance() {
        return instance;
    }

    public void addListener(GattStateMachine listener) {
        // Nulls are skipped, and so are entries already present by equals, so each machine is
        // switched once per broadcast.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Returns the backing list itself, not a copy.
     */
    public List<GattStateMachine> getListeners() {
        return listeners;
    }
}
