/*
 * States that a Bluetooth connection can report, from idle through scanning and discovery to
 * disconnection.
 */
package com.lanritor.bean;

/**
 * 蓝牙连接状态
 */
public enum ConnectStatus {
    CONNECT_IDLE,
    ADAPTER_NULL,
    BT_DISABLE,
    SERVICE_INVALID,
    SCANNING,
    FOUND_DEVICE,
    NO_FIND_DEVICE,
    SCAN_TIMEOUT,
    CONNECT_ALREADY,
    SERVICES_DISCOVERED,
    DIS_CONNECTED
}
