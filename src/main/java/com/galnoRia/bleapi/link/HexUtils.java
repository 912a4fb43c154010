/*
 * Converts between byte arrays and hex strings and computes an XOR over all but the last byte.
 */
package com.galnoRia.bleapi.link;

public class HexUtils {

    /**
     * 16进制字符串转换成byte数组
     */
    public static byte[] hexToBytes(String hexString) {
        // Two hex digits per byte, in either case, e.g. "0aFF" gives {0x0A, 0xFF}. An odd trailing
        // digit is ignored, and a non-hex pair throws NumberFormatException.
        byte[] bytes = new byte[hexString.length() / 2];

        for (int i = 0; i < hexString.length() / 2; i++) {
            String subStr = hexString.substring(i * 2, i * 2 + 2);
            bytes[i] = (byte) (Integer.parseInt(subStr, 16) & 0XFF);
        }
        return bytes;
    }

    /**
     * Lowercase, two digits per byte; returns null, not an empty string, for null or empty input.
     */
    public static String bytesToHex(byte[] input) {
        StringBuilder resultSb = new StringBuilder();

        if (input != null && input.length > 0) {
            for (byte aByte : input) {
                String temp = Integer.toHexString(aByte & 0xff);
                if (temp.length() < 2) {
                    //不足两位补0在前面
                    resultSb.append(0);
                }
                resultSb.append(temp);
            }
            return resultSb.toString();
        } else {
            return null;
        }
    }

    /**
     * e.g. {0x12, 0x34, 0x99} gives 0x12 ^ 0x34 = 0x26; arrays of length 0 or 1 give 0.
     */
    public static byte xorExceptLast(byte[] data) {
        byte ret = 0;
        for (int i = 0; i < (data.length-1); i++) {
            ret ^= data[i];
        }
        return ret;
    }
}
