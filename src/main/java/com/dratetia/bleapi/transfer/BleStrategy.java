package com.dratetia.bleapi.transfer;

import android.bluetooth.BluetoothDevice;

import com.dratetia.bleapi.CommandCallback;
import com.dratetia.bleapi.ConnectCallback;
import com.dratetia.bleapi.DataCallback;

public interface BleStrategy {
    /**
     * 连接
     */
    boolean connect(BluetoothDevice device, ConnectCallback callback);

    /**
     * The argument's type depends on the state: IdleMode takes a ConnectCallback or null,
     * ChunkSender a Session.
     */
    void start2(Object data);

    /**
     * 断开连接
     */
    boolean disconnect();

    /**
     * 收到通知数据前调用
     */
    void onDataArrived();

    void reset();

    /**
     * 发送数据
     */
    boolean send(byte[] payload, int timeout, CommandCallback handler, DataCallback frame);

    String getName();
}
