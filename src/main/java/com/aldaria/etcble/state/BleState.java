/*
 * Process-wide Bluetooth connection state held in public static fields that any class can read or
 * replace. BleGuard.isReady treats mode 21, the starting value, as not ready.
 */
package com.aldaria.etcble.state;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.aldaria.etcble.interfaces.BleService;

public class BleState {

    public static BluetoothGattService gattService;
    public static BluetoothGatt gatt;
    public static BluetoothDevice device;
    public static BluetoothAdapter adapter;
    public static BluetoothGattCharacteristic writeCharacteristic;
    public static BluetoothGattCharacteristic notifyCharacteristic;

    public static Context context;
    public static BleService bleService;
    /**
     * Declared volatile, so a change made on one thread is seen by other threads.
     */
    public static volatile int mode = 21;

    public static boolean enabled = true, connected, scanning;
    public static String message = "";
}
