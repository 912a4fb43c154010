/*
 * Widens the platform GATT callback with library events: scan and connection results default to
 * doing nothing, while subclasses must handle errors, state changes and failures.
 */
package jl.obu.com.obu.BleChannelLib.doneblelib.callback;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;

import jl.obu.com.obu.BleChannelLib.doneblelib.data.ScanResult;
import jl.obu.com.obu.BleChannelLib.doneblelib.exception.BleException;

public abstract class BleGattCallback extends BluetoothGattCallback {

    /**
     * Empty default, so only listeners that need scan results override it.
     */
    public void onScanResult(ScanResult result){

    };
    public  void onConnectionResult(BluetoothGatt gatt, int status){};
    public abstract void onError(BluetoothGatt gatt, int exceptionStatus, BleException exception);
    public abstract void onStateChange(BluetoothGatt gatt, int state);

    public abstract void onFailure(BleException exception);
}
