/*
 * Builds a command as two uppercase hex digits followed by the uppercased data. E.g. 0x80 with
 * "ab" gives "80AB", and null data yields only the flag.
 */
package com.lannovio.android_gvbledevicesdk.manage.bean;

/**
 * 设备命令：命令字（如 0x80、0x82）后接命令数据，十六进制字符串
 */
public class GVFrame {
    public static String buildFrame(byte commandFlag, String command) {
        return String.format("%02X", commandFlag & 0xFF) + (command == null ? "" : command.toUpperCase());
    }
}
