/*
 * Static helpers that XOR bytes into a one-byte checksum, over a prefix, over a half-open index
 * range, or over a whole array rendered as two uppercase hex digits.
 */
package com.dratetia.bleapi.ble;

public class Checksum {

    public static byte xor(byte[] sum, int length) {
        byte checksum = 0;
        for (int i = 0; i < length; i++) {
            checksum ^= sum[i];
        }
        return checksum;
    }

    public static byte xorRange(byte[] sum, int start, int end) {
        byte checksum = 0;
        for (int i = start; i < end; i++) {
            checksum ^= sum[i];
        }
        return checksum;
    }

    public static String xorHex(byte[] bytes) {
        String hex = "";
        byte checksum[] = {0};

        for (byte aByte : bytes) {
            checksum[0] ^= aByte;
        }
        // Masking with 0xFF avoids a sign-extended value and the padding keeps two digits, so
        // {0x12, 0x34} gives 0x26 and "26".
        hex = Integer.toHexString(checksum[0] & 0xFF);
        if (hex.length() == 1) {
            hex = '0' + hex;
        }
        hex = hex.toUpperCase();
        return hex;
    }
}
