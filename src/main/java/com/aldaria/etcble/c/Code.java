/*
 * Wraps a single two-byte value array, zero-filled when constructed.
 */
package com.aldaria.etcble.c;

public class Code {
	public byte value[] = new byte[2];
}
