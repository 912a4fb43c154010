/*
 * Seven zero-filled byte fields, 24 bytes in all, from a 2-byte head to a 3-byte tail.
 */
package com.aldaria.etcble.c;

public class Record {
	public byte[] head = new byte[2];
	public byte[] flag = new byte[2];
	public byte[] kind = new byte[3];
	public byte[] id = new byte[4];
	public byte[] time = new byte[6];
	public byte[] amount = new byte[4];
	public byte[] tail = new byte[3];
}
