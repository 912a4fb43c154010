/*
 * Holds the name and address of the connected device, both fixed at construction, plus a version
 * that stays null until setVersion is called.
 */
package com.dalviza.blecardsdk.libaries.command_mode.base.entitys;

/**
 * 当前连接设备的信息：名称、地址、设备版本
 */
public class BleDeviceInfo {
    private final String name;
    private final String address;
    private String version;

    public BleDeviceInfo(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
