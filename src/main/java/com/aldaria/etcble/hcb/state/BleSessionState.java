/*
 * Keeps the state of one Bluetooth LE session in public static fields: link flags, the device's
 * address and name, the adapter, GATT connection, device, service, write and notify
 * characteristics, a packet buffer, a BleService and the application Context. Every field is
 * shared process-wide and holds null, false or its declared default until other code assigns it.
 */
package com.aldaria.etcble.hcb.state;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.aldaria.gd.hcb.etcble.a.PacketBuffer;
import com.aldaria.etcble.hcb.interfaces.BleService;

public class BleSessionState {

    public static boolean connected;
    public static boolean busy;
    public static boolean autoReconnect = true;
    public static long scanTimeout = 15000;
    public static String lastMessage = "";
    public static String address = "";
    public static String deviceName = "";
    public static boolean flag = false;
    /**
     * This starts at 21 rather than the int default of 0.
     */
    public static int state = 21;

    public static BluetoothAdapter adapter;
    public static BluetoothGatt gatt;
    public static BluetoothDevice device;
    public static BluetoothGattService gattService;
    public static BluetoothGattCharacteristic writeCharacteristic;
    public static BluetoothGattCharacteristic notifyCharacteristic;
    public static PacketBuffer frameBuffer;
    public static BleService service;
    public static Context context;
}
