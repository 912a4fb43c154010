/*
 * Builds an outbound frame: a 0x82 lead byte, a type byte, the payload length as two little-endian
 * bytes, then the payload.
 */
package com.a.c.ble;

public class Packet {
    public byte type;
    public byte[] lengthBytes = new byte[2];
    public byte[] payload;

    public Packet(byte type, byte[] payload) {
        this.type = type;

        // Lengths above 65535 keep only their low 16 bits, and a null payload throws here.
        lengthBytes[0] = (byte) (payload.length & 0x00FF);
        lengthBytes[1] = (byte) ((payload.length & 0xFF00) >> 8);
        this.payload = payload;
    }

    public byte[] toBytes() {
        byte[] result = new byte[4 + payload.length];
        result[0] = (byte) 0x82;
        result[1] = type;
        result[2] = lengthBytes[0];
        result[3] = lengthBytes[1];
        System.arraycopy(payload, 0, result, 4, payload.length);
        return result;
    }
}
