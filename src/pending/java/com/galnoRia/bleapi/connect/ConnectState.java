package com.galnoRia.bleapi.connect;

import android.bluetooth.BluetoothDevice;

import com.galnoRia.bleapi.ConnectCallback;
import com.galnoRia.bleapi.NotifyCallback;
import com.galnoRia.bleapi.ResultCallback;

/**
 * 蓝牙gatt操作状态
 */
public interface ConnectState {

    /**
     * Called when the state is entered. Each implementation casts param to the type it expects.
     */
    void start3(Object param);

    boolean connect(BluetoothDevice device, ConnectCallback connectCallback);

    boolean send(byte[] dataArray, int sendMethod, ResultCallback sendCallback, NotifyCallback callback);

    boolean isReady();

    void reset();

    String getName();
}
