/*
 * Listener for connection outcomes: connected, disconnected, or failed with a ConnectStatus value.
 */
package com.lannovio.android_gvbledevicesdk.manage.callback;

import com.lannovio.android_gvbledevicesdk.manage.bean.ConnectStatus;

/**
 * 蓝牙连接结果回调
 */
public interface BleConnectCallback {
    void OnBleConnect();

    void OnBleDisconnect();

    void OnBleConnectFail(ConnectStatus connectStatus);
}
