/*
 * BleScanDevice calls OnBleScanListener once with the first matching device, or OnBleScanTimeout
 * instead.
 */
package com.lannovio.android_gvbledevicesdk.manage.callback;

import android.bluetooth.BluetoothDevice;

/**
 * 扫描结果回调
 */
public interface BleScanCallback {
    void OnBleScanListener(BluetoothDevice bluetoothDevice);

    void OnBleScanTimeout();
}
