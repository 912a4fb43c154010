/*
 * Process-wide static record of the Bluetooth connection: the adapter, GATT handle, device,
 * service, the write and notify characteristics, and device identifiers. BleTransport reads these
 * fields to decide whether it may send, and stores the write characteristic it finds into
 * writeCharacteristic.
 */
package com.aldaria.gd.hcb.etcble.b;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.aldaria.gd.hcb.etcble.a.BleReceiveState;
import com.aldaria.gd.hcb.etcble.interfaces.BleService;

/** 蓝牙连接状态记录
 */
public class BleState {

    public static boolean flag = false;
    public static BluetoothAdapter adapter;
    public static BluetoothGatt gatt;
    public static Context context;
    public static boolean connected = false;
    public static boolean ready = true;

    public static boolean busy = false;

    /**
     * 21 is the starting value, and BleTransport.isReady refuses to send while connectState still
     * equals 21.
     */
    public static volatile int connectState = 21;
    public static BluetoothDevice device;
    public static BleService bleService;
    public static String pendingName = "";
    public static BluetoothGattService gattService;
    /**
     * Null until set; BleTransport.writeData fills it on first use by searching gattService for a
     * characteristic with the write property.
     */
    public static BluetoothGattCharacteristic writeCharacteristic;
    public static BluetoothGattCharacteristic notifyCharacteristic;
    public static String serialNumber = "";
    public static String obuId = "";
    /**
     * When null, BleTransport falls back to a payload limit of 255, an offset of 0 and a disabled
     * state.
     */
    public static BleReceiveState bleDevice;
}
