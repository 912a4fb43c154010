/*
 * Converts between byte arrays and hexadecimal text. toHexString writes two uppercase digits per
 * byte, and hexToBytes parses pairs of characters through hexCharValue.
 */
package com.aldaria.gd.hcb.etcble.e;

/**
 * 16进制与字节的工具类
 */
public class HexUtils {

	public static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
    /**
     * 将字节数组转换为大写的16进制字符串
     *
     * @param b 字节数组
     * @return 16进制字符串
     */
    public static String toHexString(byte[] b) {
        String ret = "";
        for (int i = 0; i < b.length; i++) {
            // The shift sign-extends negative bytes, so the mask keeps only the high nibble; for
            // 0xAB the index is 10, giving 'A'.
            ret += String.valueOf(HEX_DIGITS[(b[i] >> 4) & 0x0F]);
            ret += String.valueOf(HEX_DIGITS[b[i] & 0x0F]);
        }
        return ret;
    }

	/**
	 * @param s 16进制字符串 如：ffffffffffff
	 * @return 对应的字节数组
	 */
	public static byte[] hexToBytes(String s) {
		char[] hex = s.toCharArray();
		// Input is expected to have an even number of characters, with each pair filling one byte.
		byte[] bytes = new byte[hex.length / 2];
		byte value = 0;
		int temp = 0;
        for (int i = 0; i < hex.length; i = i + 2) {
            // For "A3": 10*16=160 wraps to -96 as a byte, and adding 3 gives -93, which is the bit
            // pattern 0xA3.
            value = (byte) (hexCharValue(hex[i]) * 16);// 求出十六进制0~f对应的十进制0~15乘以16
            value += hexCharValue(hex[i + 1]); // 求出1位十六进制对应的十进制
            bytes[temp++] = value;
        }
        return bytes;
    }

	/**
	 * @param hex 16进制字符
	 * @return 对应的数值0~15，非法字符返回-1
	 */
	public static byte hexCharValue(char hex){
		// Stays -1 for any character not listed in the cases below.
		byte value = -1;

		switch (hex) {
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
				// Digits are parsed through their string form, so '7' becomes 7.
				value = Byte.valueOf(hex + "");
				break;
			case 'a':
			case 'A':
				value = 10;
				break;
			case 'b':
			case 'B':
				value = 11;
				break;
			case 'c':
			case 'C':
				value = 12;
				break;
			case 'd':
			case 'D':
				value = 13;
				break;
			case 'e':
			case 'E':
				value = 14;
				break;
			case 'f':
			case 'F':
				value = 15;
				break;
		}
		return value;
	}
}
