/*
 * Status byte, 10-byte key, ten 512-byte blocks, ready flag and 64-byte tail.
 */
package com.aldaria.etcble.c;

public class BlockTable {
	public byte status = 0;
	public byte key[] = new byte[10];
	public byte blocks[][] = new byte[10][512];
	public boolean ready = false;
	public byte[] tail = new byte[64];
}
