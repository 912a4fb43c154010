/*
 * Listens for Bluetooth adapter state broadcasts and switches every GattStateMachine held in the
 * shared StateListenerRegistry. An adapter that has turned on sets mode 1, and one that has turned
 * off sets mode 0.
 */
package com.galnoRia.bleapi.service;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public class BluetoothBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        // The action is matched by suffix against the adapter's state-change action, and any other
        // broadcast is ignored.
        if (action.endsWith(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            // A missing extra yields -1. That value matches neither branch below, and neither do
            // the turning-on and turning-off states.
            final int bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);

            // The registry hands back its live list, so machines added later are reached by the
            // next broadcast.
            List<com.galnoRia.bleapi.connect.GattStateMachine> listeners =
                    com.galnoRia.bleapi.service.StateListenerRegistry.getInstance().getListeners();

            if (bluetoothState == BluetoothAdapter.STATE_ON) {
                for (com.galnoRia.bleapi.connect.GattStateMachine listener : listeners) {
                    listener.setMode(1);
                }
            } else if (bluetoothState == BluetoothAdapter.STATE_OFF) {
                for (com.galnoRia.bleapi.connect.GattStateMachine listener : listeners) {
                    listener.setMode(0);
                }
            }

        }

    }
}
