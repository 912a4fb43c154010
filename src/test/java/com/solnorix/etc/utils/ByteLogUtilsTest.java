/*
 * Checks ByteLogUtils' hex codec. Bytes become upper-case hex and decode back, in either case,
 * including bytes above 0x7F that Java holds as negative values. Malformed input or an empty
 * result gives null instead of throwing.
 */
package com.solnorix.etc.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * The hex codec the Guangdong BLE recharge uses for its APDU instructions.
 */
public class ByteLogUtilsTest {

    @Test
    public void hexRoundTripKeepsNegativeBytes() {
        // 0xA4 and 0xFF need the byte cast because they exceed Java's signed byte range, yet they
        // still encode as A4 and FF.
        byte[] apdu = {0x00, (byte) 0xA4, 0x00, 0x00, 0x02, 0x10, 0x01, (byte) 0xFF};
        String hex = ByteLogUtils.encodeHex(apdu, 0, apdu.length);
        assertEquals("00A40000021001FF", hex);
        assertArrayEquals(apdu, ByteLogUtils.decodeHex(hex));
        assertArrayEquals(apdu, ByteLogUtils.decodeHex(hex.toLowerCase()));
        // Offset and count select a slice.
        assertEquals("1001", ByteLogUtils.encodeHex(apdu, 5, 2));
    }

    @Test
    public void badHexGivesNull() {
        assertNull(ByteLogUtils.decodeHex(null));
        // A single digit makes no full pair, so no byte decodes and the result is null.
        assertNull(ByteLogUtils.decodeHex("A"));
        assertNull(ByteLogUtils.decodeHex("0G"));
        // A zero count gives null rather than an empty string.
        assertNull(ByteLogUtils.encodeHex(new byte[]{1}, 0, 0));
        // An odd trailing digit is dropped.
        assertArrayEquals(new byte[]{0x1A}, ByteLogUtils.decodeHex("1A3"));
    }
}
