/*
 * Holds one packet as a type byte, a length and a fixed 1400-byte data area.
 */
package com.aldaria.gd.hcb.etcble.a;

/**
 * 数据类封装类型
 */
public class PacketBuffer {
	public byte type;
	public int length;
	public byte[] data = new byte[1400];
}
