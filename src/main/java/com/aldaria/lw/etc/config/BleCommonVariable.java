/*
 * Holds process-wide static BLE connection state read by the framed transfer: the GATT handle, the
 * chosen service and its write and notify characteristics. BleTransfer needs gatt and service set
 * before it sends; when writeCharacteristic is null it caches the first writable characteristic of
 * service here.
 */
package com.aldaria.lw.etc.config;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.aldaria.lw.etc.a.ProtocolBean;
import com.aldaria.lw.etc.interfaces.BleService;

/**
 * Shared BLE connection state used by the data transfer.
 */
public class BleCommonVariable {
    public static BleService bleService;                //当前蓝牙服务(BleService的实例对象)
    public static String deviceName = "";               //设备名称
    public static boolean connected;            //连接成功状态
    public static Boolean connectedFlag = false;                       //已连接标识
    public static Boolean initialFlag = false;
    /**
     * Declared volatile so a change made on one thread is seen by readers on another.
     */
    public static volatile boolean busy;                        //正在通信中
    public static ProtocolBean listener;
    public static boolean bound;                   //是否允许跟蓝牙连接
    public static String lastAddress = "";
    public static BluetoothDevice device;

    public static BluetoothGatt gatt;
    public static Context context;//上下文

    public static BluetoothAdapter adapter;//蓝牙适配器
    /**
     * Also volatile; starts at 21.
     */
    public static volatile int mtu = 21;
    public static boolean autoReconnect = true;

    public static BluetoothGattService service;// 当前的蓝牙服务
    public static BluetoothGattCharacteristic writeCharacteristic;//Service下的写 GattService Characteristic
    public static BluetoothGattCharacteristic notifyCharacteristic;//Service下的读 GattService Characteristic

    /**
     * 30000 ms, that is 30 seconds.
     */
    public static long timeoutMs = 30000L;
    public static String lastMessage = ""; //上一次的消息
}
