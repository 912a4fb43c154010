/*
 * Listens for system Bluetooth adapter state broadcasts and moves every state machine in the
 * shared registry into a phase: 1 when the adapter turns on, 0 when it turns off. Only machines
 * added to the registry are affected.
 */
package com.dratetia.bleapi.service;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dratetia.bleapi.transfer.StateMachine;

import java.util.List;

public class BluetoothBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The action is matched with endsWith rather than equality, and any other broadcast is
        // ignored.
        if (intent.getAction().endsWith(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            // -1 is returned when the extra is absent. It matches neither branch, so nothing
            // changes, and intermediate states such as turning on also fall through.
            int extra = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            List<StateMachine> st = ListenerRegistry.getInstance().getListeners();
            if (extra == BluetoothAdapter.STATE_ON) {
                for(StateMachine s: st){
                    s.setPhase(1);
                }
            }else if (extra == BluetoothAdapter.STATE_OFF) {
                for(StateMachine s: st){
                    s.setPhase(0);
                }
            }
        }
    }
}
