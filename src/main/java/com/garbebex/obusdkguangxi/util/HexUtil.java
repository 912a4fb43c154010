/*
 * Converts between byte arrays and uppercase hex strings, two characters per byte, for building
 * and reading airsync frames.
 */
package com.garbebex.obusdkguangxi.util;

public final class HexUtil {
	private final static char[] HEX_DIGITS = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
	
	/**
	 * 16进制的String转换为byte数组
	 */
	public static byte[] hexToBytes(String hexstring) {
		int count;
		byte[] datas;

		count = 0;
		// An odd-length string drops its last character; each pair is parsed base 16 and narrowed,
		// so "FF" becomes -1.
		datas = new byte[hexstring.length() / 2];
		while (count < datas.length) {
			datas[count] = (byte) Integer.parseInt(hexstring.substring(count * 2, count * 2 + 2), 16);
			count++;
		}

		return datas;
	}

	/**
	 * 把byte[]类型数据转换成十六进制形式的字符串，如0xF21A则返回"F21A"，不足位补0，如0x1则返回"01"
	 */
	public static String toHex(byte[] data) {
		if (data == null) {
			throw new IllegalArgumentException("data is null");
		}
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < data.length; i++) {
			// The mask strips sign extension from the shift: byte 0xFF (-1) >> 4 is still -1, and
			// & 0x0F gives 15, that is 'F'.
			buffer.append(HEX_DIGITS[(data[i] >> 4) & 0x0F]);
			buffer.append(HEX_DIGITS[data[i] & 0x0F]);
		}
		return buffer.toString();
	}
}
