/*
 * Receives each device found during a scan, and a notice when the scan's time limit passes.
 */
package com.dratetia.bleapi;

import android.bluetooth.BluetoothDevice;

public abstract class ScanCallback2<T> {
    /** 扫描到设备*/
    public abstract void onDeviceFound(BluetoothDevice device, int rssi);
    /** 扫描超时 */
    public abstract void onScanTimeout();

}
