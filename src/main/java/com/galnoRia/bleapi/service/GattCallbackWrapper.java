/*
 * Routes every GATT callback to whatever object the wrapped GattStateMachine returns from
 * getState() at that moment. The machine can therefore change state between events, and each event
 * reaches whichever state is current. The state object must extend BluetoothGattCallback, because
 * each method casts it; any other type makes the cast throw ClassCastException. Arguments are
 * passed through unchanged, so status and value checks are left to the state object.
 */
package com.galnoRia.bleapi.service;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import com.galnoRia.bleapi.connect.GattStateMachine;

public class GattCallbackWrapper extends BluetoothGattCallback {

    /**
     * Set once by the constructor and read on every callback.
     */
    private GattStateMachine listener;

    public GattCallbackWrapper(GattStateMachine listener) {
        this.listener = listener;
    }

    /**
     * The state is looked up on each call rather than cached. A state switch made while handling
     * one event therefore applies to the next event.
     */
    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        ((BluetoothGattCallback) listener.getState()).onServicesDiscovered(gatt, status);
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        ((BluetoothGattCallback) listener.getState()).onConnectionStateChange(gatt, status, newState);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        listener.getState().getTransport();
        ((BluetoothGattCallback) listener.getState()).onCharacteristicChanged(gatt, characteristic);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        ((BluetoothGattCallback) listener.getState()).onCharacteristicRead(gatt, characteristic, status);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        ((BluetoothGattCallback) listener.getState()).onCharacteristicWrite(gatt, characteristic, status);
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        ((BluetoothGattCallback) listener.getState()).onDescriptorRead(gatt, descriptor, status);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        descriptor.getUuid().toString();
        ((BluetoothGattCallback) listener.getState()).onDescriptorWrite(gatt, descriptor, status);
    }

    /**
     * The negotiated mtu and its status are forwarded as they are, and any decision about a failed
     * status is made by the receiving state.
     */
    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        ((BluetoothGattCallback) listener.getState()).onMtuChanged(gatt, mtu, status);
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        ((BluetoothGattCallback) listener.getState()).onReadRemoteRssi(gatt, rssi, status);
    }

    @Override
    public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
        ((BluetoothGattCallback) listener.getState()).onReliableWriteCompleted(gatt, status);
    }
}
