/*
 * A two-byte sequence and a four-byte timestamp, both zero-filled.
 */
package com.aldaria.etcble.c;

public class Header {
	public byte sequence[] = new byte[2];
	public byte timestamp[] = new byte[4];
}
