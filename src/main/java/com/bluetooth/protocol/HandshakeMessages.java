/*
 * Builds two fixed byte sequences from hex text. Each is returned as a 20-byte piece followed by a
 * shorter one, to be written in list order.
 */
package com.bluetooth.protocol;

import java.util.ArrayList;

public class HandshakeMessages {

    public static ArrayList<byte[]> buildHandshake() {
        ArrayList<byte[]> rst = new ArrayList<>();
        rst.add(HexLogger.fromHex("fe0100184e2100010a06080012024f4b12063132"));
        rst.add(HexLogger.fromHex("33313234"));
        return rst;
    }

    public static ArrayList<byte[]> buildWake() {
        ArrayList<byte[]> rst = new ArrayList<>();
        rst.add(HexLogger.fromHex("FE0100164E2300020A06080012024F4B10001800"));
        rst.add(HexLogger.fromHex("2000"));
        return rst;
    }
}
