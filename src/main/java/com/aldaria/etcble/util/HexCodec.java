/*
 * Converts between bytes and uppercase hex text through a 16-entry digit table. Encoding masks
 * each nibble with & 15, so negative bytes print correctly. Decoding accepts either case and turns
 * each pair of characters into one byte.
 */
package com.aldaria.etcble.util;

public class HexCodec {
    public static final char[] hexDigits = new char['\020'];
    static {
        hexDigits[0] = '0';
        hexDigits[1] = '1';
        hexDigits[2] = '2';
        hexDigits[3] = '3';
        hexDigits[4] = '4';
        hexDigits[5] = '5';
        hexDigits[6] = '6';
        hexDigits[7] = '7';
        hexDigits[8] = '8';
        hexDigits[9] = '9';
        hexDigits[10] = 'A';
        hexDigits[11] = 'B';
        hexDigits[12] = 'C';
        hexDigits[13] = 'D';
        hexDigits[14] = 'E';
        hexDigits[15] = 'F';
    }

    /**
     * Returns the nibble value 0–15 for a hex digit of either case. Any other character matches no
     * case and returns -1.
     */
    public static byte hexCharToNibble(char hex) {
        byte val = -1;
        switch(hex) {
            case '0':
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':
                val = (byte)Integer.parseInt(hex + "");
                break;
            case 'A':
            case 'a':
                val = 10;
                break;
            case 'B':
            case 'b':
                val = 11;
                break;
            case 'C':
            case 'c':
                val = 12;
                break;
            case 'D':
            case 'd':
                val = 13;
                break;
            case 'E':
            case 'e':
                val = 14;
                break;
            case 'F':
            case 'f':
                val = 15;
        }

        return val;
    }

    public static String byteToHex(int b) {
        char[] array = new char['\002'];
        // Masking with 15 keeps only the nibble, so b = 0xAB gives 'A' then 'B', and b = -1 gives
        // "FF".
        array[0] = hexDigits[b >> 4 & 15];
        array[1] = hexDigits[b & 15];
        return String.valueOf(array[0]) + String.valueOf(array[1]);
    }

    public static String bytesToHex(byte[] data) {
        String hex = "";
        int i = 0;

        for(int len = data.length; i < len; ++i) {
            // A negative byte is sign-extended before the shift, and & 15 drops the extra bits, so
            // -1 encodes as "FF" and 0x0C as "0C".
            hex += String.valueOf(hexDigits[data[i] >> 4 & 15]) + String.valueOf(hexDigits[data[i] & 15]);
        }

        return hex;
    }

    public static byte[] hexToBytes(String str) {
        char[] chars = str.toCharArray();
        byte[] data = new byte[chars.length / 2];
        int i = 0;
        int out = 0;

        while(i < chars.length) {
            // The high nibble comes first: "1f" gives 1 × 16 + 15 = 31.
            data[out] = (byte)(hexCharToNibble(chars[i]) * 16 + hexCharToNibble(chars[i + 1]));
            i += 2;
            ++out;
        }

        return data;
    }
}
