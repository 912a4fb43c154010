/*
 * Converts between byte arrays and upper-case hex strings and XORs them byte by byte; DesUtils
 * does all its hex handling through these methods.
 */
package com.solnorix.etcdevice.util;

public final class HexUtils {

    /**
     * Null or fewer than two characters gives null. An odd trailing character is ignored, so "ABC"
     * yields the single byte 0xAB, and non-hex text throws NumberFormatException.
     */
    public static byte[] hexToBytes(String hexString) {
        if (hexString == null || hexString.length() < 2) {
            return null;
        } else {
            int len = hexString.length() / 2;
            byte[] result = new byte[len];
            for (int i = 0; i < len; i++) {
                result[i] = (byte) Integer.parseInt(
                        hexString.substring(i * 2, i * 2 + 2), 16);
            }
            return result;
        }
    }

    public static String bytesToHex(byte[] ba) {
        if (ba == null) {
            return null;
        }
        String str = "";
        int num = ba.length;
        for (int i = 0; i < num; i++) {
            // Pads values below 0x10 with a leading zero so every byte takes exactly two
            // characters; for example, 0x0A becomes 0A.
            if ((ba[i] & 0xFF) < 0x10) {
                str += "0";
                str += java.lang.Integer.toHexString(0xFF & ba[i]);
            } else {
                str += java.lang.Integer.toHexString(0xFF & ba[i]);
            }
        }

        return str.toUpperCase();
    }

    /**
     * The result length follows ba1, and a shorter ba2 throws ArrayIndexOutOfBoundsException.
     */
    public static byte[] xorBytes (byte[] ba1, byte[] ba2) {

        int len = ba1.length;
        byte[] byteResult = new byte[len];
        for (int i = 0; i < len; i++) {
            byteResult[i] = (byte) (ba1[i] ^ ba2[i]);
        }
        return byteResult;
    }

    public static String xorHex (String hex1, String hex2) {

        byte[] ba1 = hexToBytes(hex1);
        byte[] ba2 = hexToBytes(hex2);
        byte[] baResult = xorBytes(ba1, ba2);

        return bytesToHex(baResult);
    }
}
