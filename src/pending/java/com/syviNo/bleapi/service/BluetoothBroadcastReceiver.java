/*
 * Passes Bluetooth adapter on/off broadcasts to every state machine in the shared registry, as
 * switchTo(1) when the adapter is on and switchTo(0) when it is off. Intermediate states such as
 * turning on or turning off are ignored.
 */
package com.syviNo.bleapi.service;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syviNo.bleapi.state.BleStateMachine;

import java.util.List;

public class BluetoothBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.endsWith(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            // The default -1, used when the extra is missing, matches neither branch, so no
            // listener is told anything.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            List<BleStateMachine> list = ListenerRegistry.getInstance().getListeners();
            // 蓝牙打开时通知1，关闭时通知0
            if (state == BluetoothAdapter.STATE_ON) {
                for (BleStateMachine listener : list) {
                    listener.switchTo(1);
                }
            } else if (state == BluetoothAdapter.STATE_OFF) {
                for (BleStateMachine listener : list) {
                    listener.switchTo(0);
                }
            }
        }
    }
}
