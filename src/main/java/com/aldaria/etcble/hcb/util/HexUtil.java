/*
 * Converts between bytes and uppercase hex text with no separators. hexToBytes expects two digits
 * per byte, drops an odd trailing character and throws NumberFormatException on non-hex digits.
 */
package com.aldaria.etcble.hcb.util;

import java.util.Locale;

/**
 * 十六进制转换
 */
public class HexUtil {
    public static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format(Locale.US, "%02X", b & 0xff));
        }
        return sb.toString();
    }
}
