/*
 * Receives pre-API-21 scan results and passes each named device, with its signal strength, to the
 * listener; the advertisement record is not used.
 */
package com.dratetia.bleapi.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.dratetia.bleapi.ScanCallback2;

public class LegacyScanCallback implements BluetoothAdapter.LeScanCallback {

    private ScanCallback2 listener;

    public LegacyScanCallback(ScanCallback2 listener) {
        this.listener = listener;
    }


    @Override
    public void onLeScan(BluetoothDevice device, int rssi,
                         byte[] scanRecord) {
        // Devices that report no name are dropped, so unnamed advertisers never reach the
        // listener.
        if (listener != null && device != null) {
            if (device.getName() != null) {
                listener.onDeviceFound(device, rssi);
            }
        }
    }
}
