/*
 * Process-wide Bluetooth connection state held in static fields: the context, adapter, device,
 * GATT handle, service and characteristics, plus flags and scan settings that callers set and
 * read. Nothing here synchronizes access. Only connectState is volatile, so a change made on a
 * callback thread is seen by other threads.
 */
package com.aldaria.etcble.hcb.constants;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.aldaria.etcble.hcb.interfaces.BleService;

/**
 * 蓝牙连接公共状态（进程内共享）：connectState 20 已发现服务，21 未连接
 */
public class BleCommonConstants {
    public static Context context;
    public static BluetoothManager bluetoothManager;
    public static BluetoothAdapter bluetoothAdapter;
    public static BluetoothDevice bluetoothDevice;
    public static BluetoothGatt bluetoothGatt;
    public static BluetoothGattCallback callback;
    public static BluetoothGattService gattService;
    public static BluetoothGattCharacteristic readCharacteristic;
    public static BluetoothGattCharacteristic writeCharacteristic;
    public static BleService bleService;
    /**
     * Starts at 21, so the link reads as unconnected until service discovery sets 20.
     */
    public static volatile int connectState = 21;
    /** 已发起连接（扫描到设备） */
    public static boolean isConnected;
    /** 通知已使能，可收发数据 */
    public static boolean isReady;
    /** connectDevice 成功 */
    public static boolean connected;
    public static boolean busy;
    /** 按名称/MAC过滤扫描结果 */
    public static boolean filterByName;
    public static boolean filterByMac;
    /**
     * targetName and targetMac start empty rather than null, so string calls on them need no null
     * check.
     */
    public static String targetName = "";
    public static String targetMac = "";
    public static String deviceName = "";
    /**
     * Scan timeout in milliseconds, 15 seconds by default.
     */
    public static long scanTimeoutMs = 15000;
}
