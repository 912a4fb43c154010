/*
 * Turns one byte array into an ordered list of outgoing packets.
 */
package com.syviNo.bleapi.frame;

import java.util.List;

public interface PacketSplitter {
    List<byte[]> split(byte[] entire);
}
