/*
 * Adapts the pre-Lollipop LE scan callback to ScanCallback2, forwarding each device that has a
 * name together with its RSSI; the scan record bytes are not passed on.
 */
package com.galnoRia.bleapi.link;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.galnoRia.bleapi.ScanCallback2;

public class LegacyScanCallback implements BluetoothAdapter.LeScanCallback {

    private ScanCallback2 listener;

    public LegacyScanCallback(ScanCallback2 l) {
        listener = l;
    }

    @Override
    public void onLeScan(BluetoothDevice device, int i, byte[] bytes) {
        if (listener != null) {
            if (device != null && device.getName() != null) {
                listener.onDeviceFound(device, i);
            }
        }
    }
}
