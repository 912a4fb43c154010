/*
 * Parses an inbound array starting with 0x92 into a command byte and an optional payload.
 */
package com.a.c.ble;

public class Frame {
    public byte command;
    public byte[] payload;

    public static Frame parse(byte[] src) {
        if (null == src || src.length == 0) {
            return null;
        }

        if ((byte) 0x92 != src[0]) {
            return null;
        }

        Frame rc = new Frame();
        if (src.length >= 2) {
            rc.command = src[1];
            if (src.length >= 3) {
                byte option = src[2];
                if (src.length >= 5) {
                    byte[] len = new byte[2];
                    len[0] = src[3];
                    len[1] = src[4];
                    // The payload length is two little-endian bytes at offsets 3 and 4; for
                    // example, 0x05 0x01 gives 261.
                    int plen = (0xFF & len[0]) + ((0xFF00 & (len[1] << 8)));
                    // If fewer bytes arrived than the length claims, the frame is still returned
                    // but its payload stays null.
                    if (src.length >= 5 + plen) {
                        rc.payload = new byte[plen];
                        System.arraycopy(src, 5, rc.payload, 0, plen);
                    }
                }
            }
            return rc;
        }
        return null;
    }
}
