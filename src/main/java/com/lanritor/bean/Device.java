/*
 * Plain holder for one scan result: a name, an address and a signal strength. They are set and
 * read through getters and setters, with no checks.
 */
package com.lanritor.bean;

/**
 * 扫描到的蓝牙设备
 */
public class Device {
    private String deviceName;
    private String address;
    private int rssi;

    public String getDeviceName() { return deviceName; }
    public void setDeviceName(String deviceName) { this.deviceName = deviceName; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public int getRssi() { return rssi; }
    public void setRssi(int rssi) { this.rssi = rssi; }
}
