/*
 * Stores the init reply text as given. A null input becomes an empty string, so a parse call never
 * leaves deviceInfo null.
 */
package com.lannovio.android_gvbledevicesdk.manage.bean;

/**
 * 设备初始化（0x80）返回的设备信息
 */
public class DeviceInitResult {
    public String deviceInfo = "";

    public void parseDeviceInitResult(String deviceInfo) {
        this.deviceInfo = deviceInfo == null ? "" : deviceInfo;
    }
}
