/*
 * Converts bytes to uppercase hex through a 16-entry digit table, and parses hex text back into
 * bytes two characters at a time. hexValue maps one character, in either case, to 0..15, or to -1
 * for anything else.
 */
package com.aldaria.etcble.b;

public class HexCodec {
    /** 十六进制码表 */
    final static char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
    
    
    private static byte hexValue(char c) {
        byte val = -1;
        switch (c) {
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
                val = (byte) Integer.parseInt(c + "");
                break;
            case 'a':
            case 'A':
                val = 10;
                break;
            case 'b':
            case 'B':
                val = 11;
                break;
            case 'c':
            case 'C':
                val = 12;
                break;
            case 'd':
            case 'D':
                val = 13;
                break;
            case 'e':
            case 'E':
                val = 14;
                break;
            case 'f':
            case 'F':
                val = 15;
                break;
            default:
                break;
        }
        return val;
    }
    
    /** 将数据转换成十六进制字符串 */
    public static String byteToHex(int byteNo) {
        // Only the low 8 bits count: 0x1A5 shifts to 0x1A, masks to 0xA, and gives "A5".
        return String.valueOf(HEX_DIGITS[(byteNo >> 4) & 0x0F]) + String.valueOf(HEX_DIGITS[byteNo & 0x0F]);
    }

    /** 将数据转换成十六进制字符串 */
    public static String bytesToHex(byte[] array) {
        String hash = "";
        for (int i = 0; i < array.length; i++) {
            int byteNo;

            // The shift sign-extends, so the mask keeps the nibble in 0..15; for -1 the shift
            // gives -1, the mask 15, so "FF".
            byteNo = (array[i] >> 4) & 0x0F;
            hash += String.valueOf(HEX_DIGITS[byteNo]);

            byteNo = array[i] & 0x0F;
            hash += String.valueOf(HEX_DIGITS[byteNo]);
        }
        return hash;
    }

    /** 将十六进制字符串转换成数据 */
    public static byte[] hexToBytes(String hex) {
        char[] charArray = hex.toCharArray();
        // Expects an even number of characters; an odd final character makes charArray[offset + 1]
        // read past the end and throw.
        byte[] byteArray = new byte[(charArray.length) / 2];
        int offset = 0;
        int i = 0;

        while (offset < charArray.length) {
            int high = hexValue(charArray[offset]);
            int low = hexValue(charArray[offset + 1]);
            // "3F" gives 3*16+15 = 63; "FF" gives 255, which the cast stores as -1.
            byteArray[i] = (byte) (high * 16 + low);
            offset += 2;
            i++;
        }
        return byteArray;
    }
}
