/*
 * XOR checksums over a byte array: a prefix, a half-open index range, or the whole array as a
 * two-digit uppercase hex string.
 */
package com.galnoRia.bleapi.link;

public class XorChecksum {

    /**
     * XOR of data[0] through data[count-1]; count 0 gives 0.
     */
    public static byte xorFirst(byte[] data, int count){
        byte ret = 0;
        for (int i = 0; i < count; i++) {
            ret ^= data[i];
        }
        return ret;
    }

    /**
     * count is the first index included and count2 the first excluded; e.g. data {01, 02, 04} with
     * range 1 to 3 gives 0x06.
     */
    public static byte xorRange(byte[] data, int count, int count2){
        byte ret = 0;
        for (int i = count; i < count2; i++) {
            ret ^= data[i];
        }
        return ret;
    }


    /**
     * e.g. {0x12, 0x34} gives "26"; an empty array gives "00" because of the zero padding.
     */
    public static String xorHex(byte[] data) {
        byte[] crc = {0};
        for (byte datum : data) {
            crc[0] ^= datum;
        }
        String crcStr = Integer.toHexString(crc[0] & 0xFF);
        if (crcStr.length() == 1) crcStr = "0" + crcStr;
        crcStr = crcStr.toUpperCase();
        return "" + crcStr;
    }


}
