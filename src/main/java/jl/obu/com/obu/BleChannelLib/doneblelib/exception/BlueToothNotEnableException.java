/*
 * Fixed code and fixed text for Bluetooth being switched off.
 */
package jl.obu.com.obu.BleChannelLib.doneblelib.exception;

/**
 * 蓝牙未开启
 */
public class BlueToothNotEnableException extends BleException {
    public BlueToothNotEnableException() {
        super(ERROR_NOT_ENABLED, "蓝牙未开启");
    }
}
