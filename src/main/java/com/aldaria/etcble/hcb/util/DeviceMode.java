/*
 * Static, publicly writable protocol settings read through getters that return the current values.
 * The defaults are mode 0, response format 0, number-to-count conversion on, no 80 LL header and
 * 15 data bytes per frame.
 */
package com.aldaria.etcble.hcb.util;

/**
 * 设备协议配置：
 * mode 接收拆包方式（0 为50帧，1/2 为微信33帧，3 为整包广播），protocolType 应答格式（0/1/2），
 * rawMode 为false时指令按 序号 长度 数据 转换为 条数 长度 数据，encodedFrames 为true时数据加 80 LL 头，
 * payloadSize 为每帧数据字节数
 */
public class DeviceMode {
    public static int mode = 0;
    public static int protocolType = 0;
    public static boolean rawMode = false;
    public static boolean encodedFrames = false;
    public static int payloadSize = 15;

    public static int getMode() {
        return mode;
    }

    public static int getProtocolType() {
        return protocolType;
    }

    public static boolean isRawMode() {
        return rawMode;
    }

    public static boolean usesEncodedFrames() {
        return encodedFrames;
    }

    public static int payloadSize() {
        return payloadSize;
    }
}
