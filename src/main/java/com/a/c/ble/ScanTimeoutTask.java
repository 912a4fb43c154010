/*
 * A timer task that ends a scan which found nothing in time. It stops the scan and reports a
 * timeout to the device listener when one is set.
 */
package com.a.c.ble;

import java.util.TimerTask;

public class ScanTimeoutTask extends TimerTask {
    public final BleConnection connection;

    public ScanTimeoutTask(BleConnection connection) {
        this.connection = connection;
    }

    @Override
    public void run() {
        // 停止扫描
        connection.stopScan();
        // 回调函数，未找到设备
        if (connection.deviceListener != null) {
            connection.deviceListener.onError("扫描超时");
        }
        BluetoothLog.log("扫描超时");
    }
}
