/*
 * Maps Bluetooth-specific codes to text and falls back to NomalErrorCode for every other code.
 */
package com.lannovio.android_gvbledevicesdk.manage.errorcode;

/**
 * 蓝牙通信错误码说明
 */
public class BleErrorCode {
    public static String getErrorString(int code) {
        switch (code) {
            case 6:
                return "蓝牙写数据失败";
            // -12 gives the same text as NomalErrorCode, so both lookups agree on it.
            case -12:
                return "蓝牙服务未启动";
            case -13:
                return "蓝牙未连接";
            case -14:
                return "未找到蓝牙服务特征值";
            default:
                return NomalErrorCode.getErrorString(code);
        }
    }
}
