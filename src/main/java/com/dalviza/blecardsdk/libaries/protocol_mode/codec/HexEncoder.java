package com.dalviza.blecardsdk.libaries.protocol_mode.codec;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * 十六进制字符串与字节、整数、ASCII之间的转换（两个字符一个字节，输出大写）
 */
public class HexEncoder {

    public static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    public static String bytesToHex(byte[] bytes) {
        return subBytesToHex(bytes, 0, bytes.length);
    }

    public static String subBytesToHex(byte[] bytes, int offset, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = offset; i < offset + length; i++) {
            sb.append(byteToHex(bytes[i]));
        }
        return sb.toString();
    }

    public static String byteToHex(byte b) {
        return String.format(Locale.US, "%02X", b & 0xff);
    }

    /** 一个字节的十六进制，如 5 → "05" */
    public static String intToHex(int value) {
        return toHex(value, 2);
    }

    /** 固定宽度（字符数）的十六进制，如 toHex(1000, 8) → "000003E8" */
    public static String toHex(int value, int width) {
        String hex = Integer.toHexString(value).toUpperCase(Locale.US);
        StringBuilder sb = new StringBuilder();
        for (int i = hex.length(); i < width; i++) {
            sb.append('0');
        }
        return sb.append(hex).toString();
    }

    public static int hexToInt(String hex) {
        return Integer.parseInt(hex, 16);
    }

    public static String asciiToHex(String text) {
        return bytesToHex(text.getBytes(StandardCharsets.US_ASCII));
    }

    /** 十六进制转ASCII，去掉末尾的00和空格 */
    public static String hexToAscii(String hex) {
        return new String(hexToBytes(hex), StandardCharsets.US_ASCII).replace("\u0000", "").trim();
    }

    /** 将十六进制写入buffer（超出部分丢弃） */
    public static void copyHexToBytes(String hex, byte[] buffer) {
        byte[] bytes = hexToBytes(hex);
        System.arraycopy(bytes, 0, buffer, 0, Math.min(bytes.length, buffer.length));
    }

    /** 按字节长度依次切分，如 splitByLengths("0102AABB", 1, 1, 2) → {"01","02","AABB"} */
    public static String[] splitByLengths(String hex, int... lengths) {
        String[] parts = new String[lengths.length];
        int offset = 0;
        for (int i = 0; i < lengths.length; i++) {
            int end = Math.min(hex.length(), offset + lengths[i] * 2);
            parts[i] = hex.substring(Math.min(offset, end), end);
            offset = end;
        }
        return parts;
    }
}
