/*
 * Static transfer settings read through getters. The defaults are frame mode 0, 15 data bytes per
 * frame, commands sent unchanged and no 80 LL header.
 */
package com.aldaria.etcble.util;

/**
 * 传输配置：protocolMode 0 为50帧，1/2 为微信33帧；frameSize 为每帧数据字节数；
 * tpduEnabled 为true时指令原样发送，否则按 序号 长度 数据 转为 条数 长度 数据；
 * plainChannel 为true时通道数据加 80 LL 头
 */
public class BleConfig {
    public static int protocolMode = 0;
    public static int frameSize = 15;
    public static boolean tpduEnabled = true;
    public static boolean plainChannel = false;

    public static int protocolMode() {
        return protocolMode;
    }

    public static int frameSize() {
        return frameSize;
    }

    /** 33帧模式下每个整帧的数据字节数 */
    public static int getFrameStride() {
        // Always equals frameSize, so changing frameSize also changes the stride.
        return frameSize;
    }

    public static boolean isTpduEnabled() {
        return tpduEnabled;
    }

    public static boolean usesPlainChannel() {
        return plainChannel;
    }
}
