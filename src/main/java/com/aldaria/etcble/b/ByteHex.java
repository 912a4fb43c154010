/*
 * Renders the first length bytes as lowercase two-digit hex; a negative byte gets 256 added first,
 * so -1 becomes "ff".
 */
package com.aldaria.etcble.b;

import java.nio.ByteBuffer;

public class ByteHex {
	public static ByteBuffer b2pbuffer = ByteBuffer.allocate(8);

	
	/** 将byte[]变为十六进制字符串  */
	public static String toHex(byte[] array, int length) {
		String s = "";
		int node;
		for(int i=0;i<length;i++) {
			node = array[i];
			if(node<0) {
				node += 256;
			} else if(node<16) {
				s += "0";
			}
			s += Integer.toString(node, 16);
		}
		return s;
	}
	
}
