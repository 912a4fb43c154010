/*
 * Reads the first two bytes as a little-endian short, e.g. {0x34, 0x12} gives 0x1234.
 */
package com.garbebex.obusdkguangxi.util;

/**
 * byte[]转换为short（低字节在前）
 */
public class ShortUtil {
	public static short toShort(byte[] data) {
		int lowValue = (data[0] & 0xff);
		int highValue = ((data[1] << 8) & 0xff00);
		return (short) (lowValue | highValue);
	}

}
