/*
 * Stages and outcomes of scanning and GATT connection. BleConnectCallback.OnBleConnectFail
 * receives one of these.
 */
package com.lannovio.android_gvbledevicesdk.manage.bean;

/**
 * 蓝牙连接状态
 */
public enum ConnectStatus {
    CONNECT_IDLE,
    FOUND_DEVICE,
    SCAN_TIMEOUT,
    CONNECT_GATT,
    CONNECT_GATT_FAIL,
    CONNECT_GATT_TIMEOUT,
    SERVICES_DISCOVERED,
    SERVICES_DISCOVERED_TIMEOUT,
    CONNECT_TIMEOUT,
    CONNECT_ALREADY,
    DISCONNECTED;

    public static String toName(ConnectStatus status) {
        // Null maps to an empty string instead of throwing.
        return status == null ? "" : status.name();
    }
}
