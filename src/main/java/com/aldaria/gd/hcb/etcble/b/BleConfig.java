/*
 * Global static settings, counters and buffers for the BLE link. Only busy is volatile; the other
 * fields are plain statics that BleTransport and others read directly.
 */
package com.aldaria.gd.hcb.etcble.b;

import com.aldaria.gd.hcb.etcble.a.PacketBuffer;

/** 配置类**/
public class BleConfig {

    public static volatile boolean busy = false;

    public static int maxPackets = 20;
    public static long timeout = 3000L;
    public static int recvIndex;
    public static int sendIndex;
    /**
     * Sized from maxPackets once, when the class is initialized, so changing maxPackets later does
     * not resize this array.
     */
    public static byte[][] packetBuffer = new byte[maxPackets][260];

    public static byte[] buffer = new byte[1400];
    public static int offset = 0;
    public static boolean enabled = true;
    public static int retryCount = 0;
    public static int sentCount = 0;
    public static int errorCount = 0;
    public static PacketBuffer packet = new PacketBuffer();
}
