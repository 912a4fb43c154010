/*
 * Drives connection setup. start4 keeps the FailureCallback to report to, a connect triggers
 * service discovery, and successful discovery enables notifications before moving to state 2 with
 * the same callback. Any failure along the way is reported through that callback as a message.
 */
package com.syviNo.bleapi.state;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;

import com.syviNo.bleapi.FailureCallback;
import com.syviNo.bleapi.gatt.BleGattClient;

public class DisconnectedState extends BaseBleCallback {

    private FailureCallback listener;
    private boolean discovering = false;

    public DisconnectedState(StateMachine context, BleGattClient dispatcher) {
        super(context, dispatcher);
    }

    @Override
    public void start4(Object data) {
        discovering = false;
        // Any other argument leaves the previous callback in place.
        if (data instanceof FailureCallback) {
            listener = (FailureCallback) data;
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        if (newState == BluetoothProfile.STATE_CONNECTED) { // 连接成功
            gatt.discoverServices();
        } else {
            // This override replaces the base disconnect handling, so a failed or dropped
            // connection here only closes the GATT and reports, without resetting states.
            discovering = false;
            gatt.close();
            if (listener != null) {
                listener.onError("连接蓝牙失败");
            }
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // 获取特征值并开启通知
            boolean rc = dispatcher.enableNotification(gatt, listener);
            if (rc) {
                context.switchTo(2, listener);
                discovering = false;
            } else {
                // On failure the machine returns to state 1 with no data.
                discovering = false;
                dispatcher.disconnect();
                context.switchTo(1);
                if (listener != null) {
                    listener.onError("打开接收特征值失败");
                }
            }
        } else {
            discovering = false;
            if (listener != null) {
                listener.onError("discoverServices返回信息错误: status=" + status);
            }
        }
    }

    @Override
    public String describe() {
        return "蓝牙未连接";
    }
}
