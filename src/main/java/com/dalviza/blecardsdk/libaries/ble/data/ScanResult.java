/*
 * An immutable wrapper around the BluetoothDevice whose name and address BleManager.connect reads.
 */
package com.dalviza.blecardsdk.libaries.ble.data;

import android.bluetooth.BluetoothDevice;

/**
 * 待连接的设备
 */
public class ScanResult {
    private final BluetoothDevice device;

    public ScanResult(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }
}
