/*
 * Holds a single two-byte code array, zero-filled when constructed.
 */
package com.aldaria.etcble.c;

public class Ack {
	public byte[] code = new byte[2];
}
