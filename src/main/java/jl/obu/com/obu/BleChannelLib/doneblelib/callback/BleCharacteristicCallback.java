/*
 * Extends the result callback with a hook that receives a GATT characteristic.
 */
package jl.obu.com.obu.BleChannelLib.doneblelib.callback;

import android.bluetooth.BluetoothGattCharacteristic;

public  abstract class BleCharacteristicCallback extends BleCallback {
    public abstract void onCharacteristic(BluetoothGattCharacteristic characteristic);
}
