/*
 * Immutable record of one scan hit, which BleBluetooth uses to report the found device and connect
 * to it.
 */
package jl.obu.com.obu.BleChannelLib.doneblelib.data;

import android.bluetooth.BluetoothDevice;

/**
 * 一次扫描结果：设备、信号强度、广播数据、扫描时间
 */
public class ScanResult {
    private final BluetoothDevice device;
    private final int rssi;
    /**
     * Raw advertisement bytes, stored as given without copying.
     */
    private final byte[] scanRecord;
    private final long timestampMillis;

    public ScanResult(BluetoothDevice device, int rssi, byte[] scanRecord, long timestampMillis) {
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
        this.timestampMillis = timestampMillis;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    @Override
    public String toString() {
        // scanRecord is left out of the text. The name can print as null when the device reports
        // none.
        return "ScanResult{name=" + device.getName() + ", mac=" + device.getAddress() + ", rssi=" + rssi
                + ", time=" + timestampMillis + "}";
    }
}
