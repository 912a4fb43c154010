/*
 * When run by a Timer, asks the given connection to disconnect and reports a connection timeout
 * through its statusListener.
 */
package com.a.c.ble;

import java.util.TimerTask;

public class ConnectTimeoutTask extends TimerTask {
    public final BleConnection connection;

    public ConnectTimeoutTask(BleConnection connection) {
        this.connection = connection;
    }

    @Override
    public void run() {
        // 断开连接
        connection.disconnect();
        // 回调函数，连接失败
        connection.statusListener.onError("连接超时");
        BluetoothLog.log("连接超时");
    }
}
