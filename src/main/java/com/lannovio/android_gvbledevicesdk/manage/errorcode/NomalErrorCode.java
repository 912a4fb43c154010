/*
 * Translates SDK integer codes into messages through a switch. Codes not listed come back as an
 * unknown-error text with the number appended.
 */
package com.lannovio.android_gvbledevicesdk.manage.errorcode;

/**
 * SDK 通用错误码说明
 */
public class NomalErrorCode {
    /**
     * 最近一条 COS 指令的状态字（十六进制），如 "6a82"
     */
    public static String COS_ERROR_CODE = "";

    public static String getErrorString(int code) {
        switch (code) {
            case 0:
                return "成功";
            case -1:
                return "执行失败";
            case -2:
                return "参数错误";
            case -3:
                return "数据错误";
            case -10:
                return "参数无效或设备忙";
            case -11:
                return "蓝牙未开启";
            case -12:
                return "蓝牙服务未启动";
            case -50:
                return "发送数据为空";
            case -101:
                return "发送数据超时";
            case -102:
                return "接收数据超时";
            case -201:
                return "组帧失败";
            case -204:
                return "接收数据帧错误";
            case -301:
                // Reads the static COS_ERROR_CODE at call time, so the text depends on whatever
                // was stored there before this call.
                return "COS指令执行失败：" + COS_ERROR_CODE;
            // -401 and -402 share one message.
            case -401:
            case -402:
                return "设备认证失败";
            case -1001:
                return "设备连接失败";
            default:
                return "未知错误：" + code;
        }
    }
}
