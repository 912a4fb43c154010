/*
 * Abstract scan listener that receives found devices with their RSSI, and the scan timeout.
 */
package com.galnoRia.bleapi;

import android.bluetooth.BluetoothDevice;

// 扫描回调
public abstract class ScanCallback2<T> {
    public abstract void onDeviceFound(BluetoothDevice device, int rssi);
    public abstract void onScanTimeout();
}
