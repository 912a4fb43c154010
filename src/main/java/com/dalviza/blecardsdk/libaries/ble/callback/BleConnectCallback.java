/*
 * Implemented by callers of BleManager. onConnectError can follow onConnectSuccess, for example
 * when service discovery finds no FEE7 service.
 */
package com.dalviza.blecardsdk.libaries.ble.callback;

import android.bluetooth.BluetoothGatt;

import com.dalviza.blecardsdk.libaries.ble.exception.BleException;

/**
 * 连接过程回调：连接成功 → 握手完成后上报设备版本；失败或断开时上报异常
 */
public interface BleConnectCallback {
    void onConnectSuccess(BluetoothGatt gatt, int status);

    void onDeviceVersion(String deviceVersion);

    void onConnectError(BleException exception);

    void onDisConnected(BluetoothGatt gatt, int status, BleException exception);
}
