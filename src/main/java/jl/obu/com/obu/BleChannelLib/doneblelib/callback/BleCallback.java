/*
 * Base for single-result operation callbacks: subclasses report success as a boolean through
 * onResult, or an error through onFailure.
 */
package jl.obu.com.obu.BleChannelLib.doneblelib.callback;

import android.bluetooth.BluetoothGattCallback;

import jl.obu.com.obu.BleChannelLib.doneblelib.exception.BleException;

public abstract class BleCallback {
    private android.bluetooth.BluetoothGattCallback gattCallback;

    /**
     * Returns this so the setter can be chained onto the subclass construction.
     */
    public BleCallback setGattCallback(BluetoothGattCallback gattCallback) {
        this.gattCallback = gattCallback;
        return this;
    }

    public abstract void onResult(boolean result);

    public abstract void onFailure(BleException exception);
}
