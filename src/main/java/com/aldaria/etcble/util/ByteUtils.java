/*
 * Formats the first length bytes of an array as lowercase hex.
 */
package com.aldaria.etcble.util;

import java.nio.ByteBuffer;

public class ByteUtils {
    public static ByteBuffer buffer = ByteBuffer.allocate(8);

    public static String toHexString(byte[] bytes, int length) {
        String result = "";
        int value = 0;

        for (int i = 0; i < length; i++) {
            value = bytes[i];

            // Negative bytes are shifted into 0–255, so -1 becomes 255 and prints "ff". Only
            // values below 0x10 need a leading zero, so 5 prints "05".
            if (value < 0) {
                value += 256;
            } else if (value < 0x10) {
                result = result + "0";
            }

            result = result + Integer.toString(value, 16);
        }

        return result;
    }
}
