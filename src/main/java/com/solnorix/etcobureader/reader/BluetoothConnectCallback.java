/*
 * Only the failure callback carries data, an ObuReader.ConnectStatus; the other two take no
 * arguments.
 */
package com.solnorix.etcobureader.reader;

/**
 * 蓝牙OBU连接回调：开始扫描、连接成功（含设备认证）、连接失败
 */
public interface BluetoothConnectCallback {

    void startScan();

    void connectSuccess();

    void connectFail(ObuReader.ConnectStatus status);
}
