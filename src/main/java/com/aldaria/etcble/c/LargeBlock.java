/*
 * Wraps one zero-filled 512-byte array, the width of a BlockTable row.
 */
package com.aldaria.etcble.c;

public class LargeBlock {
	public byte data[] = new byte[512];
}
