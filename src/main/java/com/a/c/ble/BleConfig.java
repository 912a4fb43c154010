/*
 * Maps a numeric device type to a GATT service UUID, read and write characteristic UUIDs, and the
 * descriptor value that turns on indications. Type 2 gets its own UUID set. Every other value,
 * whether listed or not, falls through to the same fee7/fec7/fec8 set.
 */
package com.a.c.ble;

import android.bluetooth.BluetoothGattDescriptor;

import java.util.UUID;

public class BleConfig {
    public int type = 0;

    public UUID serviceUuid = null;
    public UUID readUuid = null;
    public UUID writeUuid = null;
    /**
     * Every branch sets the indication value, so a caller that writes this to a descriptor always
     * enables indications rather than notifications.
     */
    public byte[] descriptorValue = null;

    public BleConfig(int type) {
        this.type = type;
        if (type == 1 || type == 3 || type == 5 || type == 6 || type == 7 || type == 8 || type == 9) {
            serviceUuid = UUID.fromString("0000fee7-0000-1000-8000-00805f9b34fb");
            readUuid = UUID.fromString("0000fec7-0000-1000-8000-00805f9b34fb");
            writeUuid = UUID.fromString("0000fec8-0000-1000-8000-00805f9b34fb");
            descriptorValue = BluetoothGattDescriptor.ENABLE_INDICATION_VALUE;
        } else if (type == 2) {
            serviceUuid = UUID.fromString("0000ff17-0000-1000-8000-00805f9b34fb");
            readUuid = UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb");
            writeUuid = UUID.fromString("0000ff03-0000-1000-8000-00805f9b34fb");
            descriptorValue = BluetoothGattDescriptor.ENABLE_INDICATION_VALUE;
        } else {
            serviceUuid = UUID.fromString("0000fee7-0000-1000-8000-00805f9b34fb");
            readUuid = UUID.fromString("0000fec7-0000-1000-8000-00805f9b34fb");
            writeUuid = UUID.fromString("0000fec8-0000-1000-8000-00805f9b34fb");
            descriptorValue = BluetoothGattDescriptor.ENABLE_INDICATION_VALUE;
        }
    }
}
