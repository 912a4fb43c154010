/*
 * Converts between hex text and bytes, and XORs a byte array without its last byte.
 */
package com.dratetia.bleapi.ble;

/**
 * 十六进制转换工具
 */
public class HexUtil {

    /**
     * hex 转bytes
     */
    public static byte[] hexToBytes(String hex) {
        // Each pair of characters becomes one byte, so "0aFF" gives {0x0A, (byte) 0xFF}; an odd
        // trailing character is dropped.
        byte[] result = new byte[hex.length() / 2];
        for (int i = 0; i < hex.length() / 2; i++) {
            result[i] = (byte) (Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16) & 0xFF);
        }
        return result;
    }

    /**
     * bytes to hex
     */
    public static String bytesToHex(byte[] bytes) {
        // Output is lowercase with two digits per byte; a null or zero-length array yields null.
        String stmp = "";
        StringBuilder sb = new StringBuilder();
        if (bytes != null && bytes.length > 0) {
            for (byte chunk : bytes) {
                stmp = Integer.toHexString(chunk & 0xFF);
                if (stmp.length() < 2) {
                    sb.append(0);
                }
                sb.append(stmp);
            }
            return sb.toString();
        }
        return null;
    }

    public static byte xor(byte[] payload) {
        byte checksum = 0;
        // The last byte is left out, so for {0x01, 0x02, 0x03} the result 0x03 equals that last
        // byte.
        for (int i = 0; i < payload.length - 1; i++) {
            checksum ^= payload[i];
        }
        return checksum;
    }

    /**
     * hex转char
     */
    public static String hexToString(String str) {
        StringBuffer sbu = new StringBuffer();

        for (int i = 0; i < str.length() / 2; i++) {
            // Each pair becomes one char by its code, so "4142" gives "AB".
            sbu.append((char) Integer.parseInt(str.substring(i * 2, i * 2 + 2), 16));
        }
        return sbu.toString();
    }
}
