/*
 * Process-wide BLE session state kept in public static fields: adapter, device, GATT connection,
 * its service and notify and write characteristics, callback, context and status flags. Any class
 * can read or replace them.
 */
package com.aldaria.etcble.d;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.aldaria.etcble.ble.BleCallback;

import java.util.List;

public class BleState {
    public static BluetoothGattService service;
    public static BluetoothGattCharacteristic notifyCharacteristic;
    public static BluetoothGattCharacteristic writeCharacteristic;
    public static BleCallback callback;
    public static BluetoothDevice device;
    public static BluetoothGatt gatt;
    public static List services;
    public static BluetoothAdapter adapter;
    /**
     * Starts at 21, the value LogHelper.isReady treats as not ready; volatile, so a change made on
     * one thread is seen by the others.
     */
    public static volatile int state = 21;
    public static String message = "";
    public static boolean connected = false;
    public static boolean enabled = true;
    public static Context context;
    public static boolean scanning = false;
}
