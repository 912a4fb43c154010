/*
 * Returns null for null or empty data, and otherwise passes the splice flag and bytes to
 * BleCommandClient.queryText.
 */
package com.solnorix.etc.utils;

public class SecureUtils {
    public static byte keyVersion = (byte) 0x02;
    public static StatusWord codec = new StatusWord();

    public static String encrypt(boolean splice, byte[] data) {

        if (null == data || 0 == data.length) {
            return null;
        }

        return BleCommandClient.queryText(splice, data);
    }

}
