/*
 * Stateless converters between bytes and hex or ASCII text, and between ints and 4-byte arrays,
 * plus a sleep and a MAC format check. None of them checks its offsets or lengths.
 */
package com.lanritor.utils;

import java.nio.charset.StandardCharsets;

/**
 * 十六进制、字节与整数转换
 */
public class Tools {

    public static String binToHex(byte[] data, int offset, int len) {
        StringBuilder builder = new StringBuilder();
        for (int i = offset; i < offset + len; i++) {
            // Masking with 0xFF keeps a negative byte to two digits, so -1 becomes "FF" rather
            // than "FFFFFFFF".
            builder.append(String.format("%02X", data[i] & 0xFF));
        }
        return builder.toString();
    }

    public static byte[] hexToBin(String hex) {
        // An odd final digit is dropped, and a non-hex pair throws NumberFormatException.
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return data;
    }

    public static void delayms(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * 形如 AA:BB:CC:DD:EE:FF
     */
    public static boolean isMac(String address) {
        return address != null && address.matches("([0-9A-Fa-f]{2}:){5}[0-9A-Fa-f]{2}");
    }

    public static byte[] stringToByte(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }

    public static String byteToString(byte[] data, int offset, int len) {
        return new String(data, offset, len, StandardCharsets.US_ASCII);
    }

    /**
     * 低字节在前
     */
    public static byte[] intToBytes(int value) {
        // For example, 0x12345678 gives {0x78, 0x56, 0x34, 0x12}.
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    /**
     * 高字节在前
     */
    public static byte[] bigIntToBytes(int value) {
        // For example, 0x12345678 gives {0x12, 0x34, 0x56, 0x78}.
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    /**
     * 前 len 个字节按高字节在前转为整数
     */
    public static int bigBytesToInt(byte[] data, int len) {
        int value = 0;
        for (int i = 0; i < len; i++) {
            // Each step moves the earlier bytes up by one byte, so {0x01, 0x02} with len 2 gives
            // 0x0102, which is 258. With more than 4 bytes, the first ones are shifted out.
            value = (value << 8) | (data[i] & 0xFF);
        }
        return value;
    }
}
