/*
 * State used when Bluetooth is off. It keeps the base GATT handling and only changes the
 * description it reports.
 */
package com.syviNo.bleapi.state;

import com.syviNo.bleapi.gatt.BleGattClient;

public class BluetoothDisabledState extends BaseBleCallback {
    public BluetoothDisabledState(StateMachine context, BleGattClient dispatcher) {
        super(context, dispatcher);
    }

    @Override
    public String describe() {
        return "系统蓝牙未打开";
    }
}
