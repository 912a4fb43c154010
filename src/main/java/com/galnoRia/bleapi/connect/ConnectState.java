/*
 * Contract for each Bluetooth GATT operation state: start it with an untyped parameter, connect,
 * send, disconnect, reset, and report the connection it uses and a display name.
 */
package com.galnoRia.bleapi.connect;

import android.bluetooth.BluetoothDevice;

import com.galnoRia.bleapi.ConnectCallback;
import com.galnoRia.bleapi.NotifyCallback;
import com.galnoRia.bleapi.ResultCallback;
import com.galnoRia.bleapi.link.GattConnection;

/**
 * 蓝牙gatt操作状态
 */
public interface ConnectState {

    /**
     * The parameter's type depends on the state: IdleConnection expects a ConnectCallback,
     * NotifySender a CommandRequest.
     */
    void start3(Object param);

    boolean connect(BluetoothDevice device, ConnectCallback connectCallback);

    boolean send(byte[] dataArray, int sendMethod, ResultCallback sendCallback, NotifyCallback callback);

    /**
     * 断开连接
     */
    boolean disconnect();

    /**
     * 当前状态使用的gatt连接
     */
    GattConnection getTransport();

    void reset();

    String getName();
}
