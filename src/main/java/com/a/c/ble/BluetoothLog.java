/*
 * Provides debug logging under one tag plus hex helpers for frames: bytes to uppercase hex with no
 * separators, hex back to bytes, joining received parts in list order, and hex to trimmed text.
 */
package com.a.c.ble;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;

/**
 * 蓝牙日志及十六进制工具
 */
public class BluetoothLog {
    private static final String TAG = "ArtcBle";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    /** 字节转十六进制（大写，无分隔） */
    public static String toHex(byte[] data) {
        // A null array gives an empty string instead of an exception.
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format(Locale.US, "%02X", b & 0xff));
        }
        return sb.toString();
    }

    public static String toHexString(byte[] data) {
        return toHex(data);
    }

    public static byte[] fromHex(String hex) {
        // Expects hex with no separators; an odd trailing character is dropped by the halving.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    public static byte[] hexToBytes(String hex) {
        return fromHex(hex);
    }

    /** 按顺序拼接各分包 */
    public static byte[] concat(List<byte[]> parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    /** 十六进制转文本（设备返回的ASCII） */
    public static String convert(String hex) {
        // ISO-8859-1 maps every byte to one character, so any bytes decode. trim then strips
        // padding such as trailing spaces or zero bytes.
        return new String(fromHex(hex), StandardCharsets.ISO_8859_1).trim();
    }
}
