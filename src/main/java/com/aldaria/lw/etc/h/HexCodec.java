/*
 * Converts between byte arrays and uppercase hex strings. The toHexString and fromHexString
 * methods only delegate.
 */
package com.aldaria.lw.etc.h;

import java.util.Locale;

/**
 * 十六进制字符串与字节数组互转（大写，无分隔）
 */
public class HexCodec {
    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff makes a negative byte print as two digits, so -1 becomes FF.
            sb.append(String.format(Locale.US, "%02X", b & 0xff));
        }
        return sb.toString();
    }

    public static String toHexString(byte[] bytes) {
        return bytesToHex(bytes);
    }

    public static byte[] hexToBytes(String hex) {
        // With odd-length input, the last character is dropped. A non-hex pair throws
        // NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    public static byte[] fromHexString(String hex) {
        return hexToBytes(hex);
    }
}
