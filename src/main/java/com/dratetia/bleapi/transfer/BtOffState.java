/*
 * State 0: inherits every BleState default, so connect and send are refused with this name.
 */
package com.dratetia.bleapi.transfer;

import com.dratetia.bleapi.ble.GattClient;

public class BtOffState extends BleState {



    @Override
    public String getName() {
        return "系统蓝牙未打开";
    }



    public BtOffState(BleContext context, GattClient gattWriter) {
        super(context, gattWriter);
    }

}
