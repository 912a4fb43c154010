/*
 * A two-byte code followed by a four-byte body, both zero-filled.
 */
package com.aldaria.etcble.c;

public class Reply {
	public byte[] code = new byte[2];
	public byte[] body = new byte[4];
}
