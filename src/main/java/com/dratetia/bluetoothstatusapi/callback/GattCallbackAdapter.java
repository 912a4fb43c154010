/*
 * Supplies empty default versions of GATT event methods, so a subclass overrides only the events
 * it needs. The signatures mirror BluetoothGattCallback, but the class does not extend it, so an
 * instance cannot be registered with a GATT connection directly.
 */
package com.dratetia.bluetoothstatusapi.callback;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

public class GattCallbackAdapter {
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {}
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {}
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {}
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {}
    /**
     * Takes a payload keyed by a UUID string. The base version ignores it and reports false.
     */
    public boolean onRawData(String uuid, byte[] data) {
        return false;
    }
    public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {}
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {}
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {}
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {}
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {}
}
