/*
 * Returns hex text for one byte or a prefix of an array; a length beyond the array pads the text
 * with 00 pairs.
 */
package com.aldaria.etcble.hcb.util;

import java.util.Arrays;

/**
 * 字节转十六进制
 */
public class ByteUtil {
    public static String toHex(byte b) {
        return HexUtil.bytesToHex(new byte[]{b});
    }

    public static String toHex(byte[] data, int length) {
        return HexUtil.bytesToHex(Arrays.copyOf(data, length));
    }
}
