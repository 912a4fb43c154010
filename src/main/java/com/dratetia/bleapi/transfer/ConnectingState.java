/*
 * Connection state (index 1): connect() starts a GATT connection and keeps the ConnectCallback, a
 * connected link triggers service discovery, and a successful discovery with notifications enabled
 * hands the callback to state 2 through postEvent. Every failure path clears connecting and
 * reports onConnectFailed to the kept callback. The connecting flag refuses overlapping attempts,
 * and start2 clears it whenever the context enters this state.
 */
package com.dratetia.bleapi.transfer;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;

import com.dratetia.bleapi.ConnectCallback;
import com.dratetia.bleapi.ble.GattClient;

public class ConnectingState extends BleState {

    public ConnectingState(BleContext context, GattClient gattWriter) {
        super(context, gattWriter);
    }

    private boolean connecting = false;
    // 暂存连接回调
    private ConnectCallback pendingCallback;

    @Override
    public void start2(Object object) {
        // Cleared on every entry, so a connect after setPhase(1) is accepted.
        connecting = false;
    }


    /**
     * 开始连接设备
     */
    @Override
    public boolean connect(BluetoothDevice device, ConnectCallback session) {

        // Refuses while an earlier attempt has not finished; session must be non-null on this
        // path.
        if (connecting) {
            session.onConnectFailed("连接蓝牙设备失败：正在连接中");
            return false;
        }

        // Re-arms the base class disconnect handling that disconnect() switches off.
        closing = false;
        device.getName();

        // 暂存回调，供后续连接结果使用
        pendingCallback = session;

        // 建立 GATT 连接
        gattWriter.connect(device);
        connecting = true;

        return true;
    }


    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            // 建立链接成功，并开始查找服务
            gatt.discoverServices();
            return;
        }

        // Any state other than connected, including a later drop, ends the attempt; unlike the
        // base class, the GATT is not closed here.
        connecting = false;
        if (pendingCallback != null) {
            pendingCallback.onConnectFailed("连接蓝牙失败");
        }

    }


    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        if (status != BluetoothGatt.GATT_SUCCESS) {
            connecting = false;
            gattWriter.disconnect();
            if (pendingCallback != null) {
                pendingCallback.onConnectFailed("discoverServices返回信息错误: status=" + status);
            }
            return;
        }

        // On success the kept callback is passed to state 2's start2.
        if (gattWriter.enableNotify(gatt, pendingCallback)) {

            context.postEvent(2, pendingCallback);
            connecting = false;
        } else {
            connecting = false;
            gattWriter.disconnect();
            context.setPhase(1);

            if (pendingCallback != null) {
                pendingCallback.onConnectFailed("打开接收特征值失败");
            }
        }

    }


    @Override
    public String getName() {
        return "蓝牙未连接";
    }


}
