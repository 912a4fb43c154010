/*
 * Chooses the GATT service UUID, the write and notify characteristic UUIDs, and the descriptor
 * value that enables incoming data for a device model. Model 2 gets its own set of UUIDs. Every
 * other model, listed or not, gets the same set as 1, 3 and 5, and all models use indications.
 */
package com.bluetooth.protocol;

import android.bluetooth.BluetoothGattDescriptor;

import java.util.UUID;

public class GattProfile {
    public int model = 0;
    public UUID serviceUuid = null;
    public UUID writeUuid = null;
    public UUID notifyUuid = null;
    /**
     * Value to write to the notify characteristic's client configuration descriptor. It enables
     * indications rather than plain notifications.
     */
    public byte[] enableValue = null;

    private GattProfile() {
    }

    public GattProfile(int model) {
        this.model = model;
        if (model == 1 || model == 3 || model == 5) {
            this.serviceUuid = UUID.fromString("0000fee7-0000-1000-8000-00805f9b34fb");
            this.writeUuid = UUID.fromString("0000fec7-0000-1000-8000-00805f9b34fb");
            this.notifyUuid = UUID.fromString("0000fec8-0000-1000-8000-00805f9b34fb");
            this.enableValue = BluetoothGattDescriptor.ENABLE_INDICATION_VALUE;
        } else if (model == 2) {
            this.serviceUuid = UUID.fromString("0000ff17-0000-1000-8000-00805f9b34fb");
            this.writeUuid = UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb");
            this.notifyUuid = UUID.fromString("0000ff03-0000-1000-8000-00805f9b34fb");
            this.enableValue = BluetoothGattDescriptor.ENABLE_INDICATION_VALUE;
        } else {
            this.serviceUuid = UUID.fromString("0000fee7-0000-1000-8000-00805f9b34fb");
            this.writeUuid = UUID.fromString("0000fec7-0000-1000-8000-00805f9b34fb");
            this.notifyUuid = UUID.fromString("0000fec8-0000-1000-8000-00805f9b34fb");
            this.enableValue = BluetoothGattDescriptor.ENABLE_INDICATION_VALUE;
        }
    }
}
