/*
 * Two 8-byte keys, two 4-byte seeds and a 2-byte check: 26 bytes.
 */
package com.aldaria.etcble.c;

public class Challenge {
    public byte keyA[] = new byte[8];
	public byte keyB[] = new byte[8];
	public byte seedA[] = new byte[4];
	public byte seedB[] = new byte[4];
	public byte check[] = new byte[2];

}
