package com.aldaria.lw.etc.common;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.aldaria.lw.etc.dataprocess.BleService;

/**
 * Shared Bluetooth Low-Energy connection state.
 */

public class BleState {
    /**
     * All fields are static, so there is one connection state per process and every caller reads
     * and writes the same values.
     */
    public static BleService bleService;//当前蓝牙服务(BleService的实例对象)
    public static String deviceName = "";//设备名称
    public static int connectionState = 1;//当前的连接状态
    public static Context context;//上下文
    public static boolean writeBusy;//写蓝牙数据的状态
    /**
     * Starts at 21 bytes; nothing in this class changes it.
     */
    public static int mtu = 21;

    public static BluetoothDevice device;//当前连接的设备
    public static BluetoothGattService service;// 当前的蓝牙服务
    public static BluetoothAdapter adapter;//蓝牙适配器
    public static BluetoothGatt gatt;//当前连接的bluetooth gatt
    public static boolean connected = false;//是否连接上蓝牙
    public static BluetoothGattCharacteristic readCharacteristic;//Service下的读 GattService Characteristic
    public static BluetoothGattCharacteristic writeCharacteristic;//Service下的写 GattService Characteristic


    /**
     * Both start empty rather than null, so they can be concatenated or compared without a null
     * check.
     */
    public static String lastError = "";//上一次报错
    public static String lastMessage = ""; //上一次的消息
}
