/*
 * Public string fields only, so every value, including Battery, is kept as text.
 */
package com.lannovio.android_gvbledevicesdk.manage.bean;

/**
 * 设备信息：名称、地址、版本号、版本、电量、表面号
 */
public class DeviceInformation {
    public String DevName;
    public String DevAddress;
    public String VerId;
    public String Version;
    public String Battery;
    public String Sn;
}
