/*
 * A mutable static, so any code can change the start mode for the whole process.
 */
package com.lannovio.android_gvbledevicesdk.manage.config;

/**
 * 蓝牙服务启动方式：0 绑定启动，1 非绑定启动
 */
public class BluetoothConfig {
    public static int serviceStartMode = 0;
}
