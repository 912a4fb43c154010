/*
 * Wraps a single 16-byte value array, zero-filled when constructed.
 */
package com.aldaria.etcble.c;

public class Signature {
	public byte value[] = new byte[16];
}
