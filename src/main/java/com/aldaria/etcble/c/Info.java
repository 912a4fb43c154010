/*
 * Head, 20-byte info and 32-byte sign fields: 54 bytes together.
 */
package com.aldaria.etcble.c;

public class Info {
	public byte[] head = new byte[2];
	public byte[] info = new byte[20];
	public byte[] sign = new byte[32];
}
