/*
 * Holds the one process-wide list of state machines that BluetoothBroadcastReceiver notifies of
 * adapter changes.
 */
package com.syviNo.bleapi.service;

import com.syviNo.bleapi.state.BleStateMachine;

import java.util.ArrayList;
import java.util.List;

public class ListenerRegistry {
    private static final ListenerRegistry INSTANCE = new ListenerRegistry();
    private List<BleStateMachine> listeners;

    public static ListenerRegistry getInstance() {
        return INSTANCE;
    }

    private ListenerRegistry() {
        this.listeners = new ArrayList<>();
    }

    public List<BleStateMachine> getListeners() {
        // Returns the live ArrayList, not a copy; callers add and remove entries directly.
        // Changing it while a broadcast iterates over it throws ConcurrentModificationException.
        return listeners;
    }
}
