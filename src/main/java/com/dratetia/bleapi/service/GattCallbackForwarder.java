/*
 * Relays Android GATT callbacks to whatever strategy a StateMachine holds at the moment each event
 * fires. The strategy is fetched again on every call, so the machine can swap strategies between
 * events without this object being re-registered with the GATT connection. Each strategy must be
 * castable to BluetoothGattCallback, or the forwarding call throws ClassCastException.
 */
package com.dratetia.bleapi.service;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import com.dratetia.bleapi.transfer.StateMachine;

/**
 * Passes every GATT callback on to the current strategy of the state machine.
 */
public class GattCallbackForwarder extends BluetoothGattCallback {
    /**
     * The machine whose current strategy receives every event. This class assigns it only in the
     * constructor.
     */
    private StateMachine target;
    public GattCallbackForwarder(StateMachine target) {
        this.target = target;
    }
    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        ((BluetoothGattCallback) target.getStrategy()).onServicesDiscovered(gatt, status);
    }
    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        ((BluetoothGattCallback) target.getStrategy()).onConnectionStateChange(gatt, status, newState);
    }
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Notifications first signal the strategy through onDataArrived and then pass on the raw
        // callback. getStrategy is read separately for each call, so if onDataArrived makes the
        // machine switch strategy, the new strategy receives the forwarded notification.
        target.getStrategy().onDataArrived();
        ((BluetoothGattCallback) target.getStrategy()).onCharacteristicChanged(gatt, characteristic);
    }
    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        ((BluetoothGattCallback) target.getStrategy()).onCharacteristicRead(gatt, characteristic, status);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        ((BluetoothGattCallback) target.getStrategy()).onCharacteristicWrite(gatt, characteristic, status);
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        ((BluetoothGattCallback) target.getStrategy()).onDescriptorRead(gatt, descriptor, status);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        descriptor.getUuid().toString();
        ((BluetoothGattCallback) target.getStrategy()).onDescriptorWrite(gatt, descriptor, status);
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        ((BluetoothGattCallback) target.getStrategy()).onMtuChanged(gatt, mtu, status);
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        ((BluetoothGattCallback) target.getStrategy()).onReadRemoteRssi(gatt, rssi, status);
    }

    @Override
    public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
        ((BluetoothGattCallback) target.getStrategy()).onReliableWriteCompleted(gatt, status);
    }
}
