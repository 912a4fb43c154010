/*
 * Formats bytes as lowercase two-digit hex, for an array prefix, a single byte, or a range joined
 * by a separator.
 */
package com.aldaria.lw.etc.h;

import java.nio.ByteBuffer;

public class HexUtil {
    public static ByteBuffer buffer = ByteBuffer.allocate(8);

    /**
     * Negative bytes get 256 added, giving 128..255 and always two digits, and values 0..15 get a
     * leading zero. For example, -1 gives ff and 10 gives 0a.
     */
    public static String toHex(byte[] data, int length) {
        String a = "";
        for (int i = 0; i < length; i++) {
            int b = data[i];
            if (b < 0) {
                b = 256 + b;
            } else {
                if (b < 16) {
                    a = a + "0";
                }
            }
            a = a + Integer.toString(b, 16);
        }
        return a;
    }

    public static String toHexByte(byte d) {
        int b = d;
        String a = "";
        if (b < 0) {
            b = 256 + b;
        } else {
            if (b < 16) {
                a = "0";
            }
        }
        a = a + Integer.toString(b, 16);

        return a;
    }

    /**
     * Bounds out of order or past len return an empty string. The separator precedes every byte
     * except index 0, so start 1, end 3 and flag ':' over {01,02,03} gives :02:03.
     */
    public static String toHexRange(byte[] data, final int len, int start, int end, String flag) {
        String a = "";
        if(start < 0 || end < 0 || len < 0 || start > end || start > len || end > len) return a;
        for (int i = start; i < end; i++) {
            int b = data[i];
            if (i != 0) a = a + flag;
            if (b < 0) {
                b = 256 + b;
            } else {
                if (b < 16) {
                    a = a + "0";
                }
            }
            a = a + Integer.toString(b, 16);
        }
        return a;
    }
}
