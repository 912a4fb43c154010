/*
 * Holds process-wide static state that the command-sending code writes and the getters read. The
 * fields are public and not synchronized.
 */
package com.lannovio.bluetooth.manage;

/**
 * 金溢旧版 SDK 的状态：地区协议标志、设备最近一次应答的确认状态字节与卡片状态字
 * （0 为正常；0x81 起为设备报告的错误，见各读卡器的 ObuAckStatusCode）。
 */
public class BleApi {
    /**
     * 地区协议：0 通用，1/3 贵州协议，2 广东协议，其余江西协议
     */
    public static int mAreaFlag = 0;

    /**
     * 由收发指令的一方在每次应答后写入
     */
    public static byte mAckStatus = 0;

    /**
     * 最近一次卡片指令的状态字，如 0x9000
     */
    public static int mSwStatus = 0;

    public static byte getAckStatus() {
        return mAckStatus;
    }

    public static int getSwStatus() {
        return mSwStatus;
    }
}
