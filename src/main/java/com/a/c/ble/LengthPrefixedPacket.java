/*
 * Stores a payload with its length as two little-endian bytes, keeping only the low 16 bits.
 */
package com.a.c.ble;

public class LengthPrefixedPacket {
    public byte[] lengthBytes = new byte[2];
    public byte[] payload;

    public LengthPrefixedPacket(byte[] payload) {
        lengthBytes[0] = (byte) (payload.length & 0x00FF);
        lengthBytes[1] = (byte) ((payload.length & 0xFF00) >> 8);
        this.payload = payload;
    }
}
