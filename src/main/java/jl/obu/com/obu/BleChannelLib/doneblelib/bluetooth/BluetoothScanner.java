/*
 * Lets a scan callback stop its own scan without depending on BleBluetooth.
 */
package jl.obu.com.obu.BleChannelLib.doneblelib.bluetooth;

import android.bluetooth.BluetoothAdapter;

/**
 * 停止扫描（扫描回调超时或找到设备时调用）
 */
public interface BluetoothScanner {
    void stopLeScan(BluetoothAdapter.LeScanCallback callback);
}
