/*
 * Receives every GATT event for a connection and hands it to whichever state object the state
 * machine holds at that moment, so the handling changes as the machine switches states. The state
 * is read again on each event, not cached. Every state object must also be a
 * BluetoothGattCallback, or the cast throws ClassCastException. Characteristic changes first
 * trigger onDataReceived and then the normal forwarding.
 */
package com.syviNo.bleapi.service;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import com.syviNo.bleapi.state.BleStateMachine;

public class GattCallbackProxy extends BluetoothGattCallback {
    /**
     * Only the state machine is kept; the state that receives events is looked up through it each
     * time.
     */
    private BleStateMachine delegate;

    public GattCallbackProxy(BleStateMachine listener) {
        this.delegate = listener;
    }

    /**
     * Discovery results go to the current state, which decides what to do next with the services.
     */
    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        ((BluetoothGattCallback) delegate.getState()).onServicesDiscovered(gatt, status);
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                        int newState) {
        // Connection changes go to whichever state is current when the event arrives.
        BluetoothGattCallback state = (BluetoothGattCallback) delegate.getState();
        state.onConnectionStateChange(gatt, status, newState);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt,
                                        BluetoothGattCharacteristic characteristic) {
        // getState is called again for the forward, so if onDataReceived switches the state, the
        // characteristic event goes to the new state.
        delegate.getState().onDataReceived();
        ((BluetoothGattCallback) delegate.getState()).onCharacteristicChanged(gatt, characteristic);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt,
                                     BluetoothGattCharacteristic characteristic, int status) {
        ((BluetoothGattCallback) delegate.getState()).onCharacteristicRead(gatt, characteristic, status);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt,
                                      BluetoothGattCharacteristic characteristic, int status) {
        ((BluetoothGattCallback) delegate.getState()).onCharacteristicWrite(gatt, characteristic, status);
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt,
                                 BluetoothGattDescriptor descriptor, int status) {
        ((BluetoothGattCallback) delegate.getState()).onDescriptorRead(gatt, descriptor, status);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt,
                                  BluetoothGattDescriptor descriptor, int status) {
        String uuid = descriptor.getUuid().toString();
        ((BluetoothGattCallback) delegate.getState()).onDescriptorWrite(gatt, descriptor, status);
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        ((BluetoothGattCallback) delegate.getState()).onMtuChanged(gatt, mtu, status);
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        ((BluetoothGattCallback) delegate.getState()).onReadRemoteRssi(gatt, rssi, status);
    }

    @Override
    public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
        ((BluetoothGattCallback) delegate.getState()).onReliableWriteCompleted(gatt, status);
    }

}
