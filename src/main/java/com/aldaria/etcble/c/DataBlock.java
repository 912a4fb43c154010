/*
 * Wraps one zero-filled 256-byte data array, half the size of LargeBlock.
 */
package com.aldaria.etcble.c;

public class DataBlock {
	public byte data[] = new byte[256];
}
