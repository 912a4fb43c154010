/*
 * Static, process-wide buffers and counters for one BLE exchange. Outgoing packets are staged as
 * rows of txTable (20 rows of 260 bytes) and tracked by txIndex and txCount. Incoming packets fill
 * packageBuffer row by row, the joined answer goes into rxBuffer (1400 bytes), and the parsed
 * answer goes into packet. Every field is static, so all callers in the process share one copy.
 */
package com.aldaria.etcble.hcb.constants;

/**
 * 收发缓冲（进程内共享）：发送分包表、接收大包拼接、应答数据
 */
public class BleDataConstants {
    /** 解析后的应答：类型、标志、通道状态、长度、数据 */
    public static class Packet {
        public byte kind;
        public byte flags;
        public byte status;
        public int length;
        public byte[] data = new byte[1400];
    }

    public static Packet packet = new Packet();
    /** 发送分包表 */
    public static byte[][] txTable = new byte[20][260];
    public static int txIndex;
    public static int txCount;
    /** 接收大包，每行一包 */
    public static byte[][] packageBuffer = new byte[20][260];
    /** 拼接后的应答数据 */
    public static byte[] rxBuffer = new byte[1400];
    public static int totalReceivedLen;
    /**
     * volatile, so a flag set on the Bluetooth callback thread is seen by a thread polling for the
     * answer without extra locking.
     */
    public static volatile boolean responseReady;
    /**
     * Milliseconds, so the default is 10 seconds.
     */
    public static long responseTimeoutMs = 10000;
    /** 每次写入的字节数：HcbPacketWriter.writeChunked 以此计算分包个数 */
    public static int maxRetries = 20;
    public static boolean isFirstPackage = true;
    public static int largePackageCount;
    public static int currentLargeNumber;
    public static int currentRevLargeIndex;
    public static int currentRevLargeLen;
    public static int receivedPackageCount;
}
