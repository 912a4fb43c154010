/*
 * Shared buffers, counters and one preallocated instance of every Frames type, all held as public
 * statics. Every caller therefore works on the same arrays and can't assume they are unchanged
 * between calls. Loading the class calls BleConfig.frameSize(), so that method must already be
 * usable when Globals is first touched.
 */
package com.aldaria.etcble.state;

import com.aldaria.etcble.protocol.Frames;
import com.aldaria.etcble.util.BleConfig;

public class Globals {

    public static byte[] txBuffer = new byte[1024];
    /**
     * Same 1400-byte size as Frames.Packet.data.
     */
    public static byte[] rxBuffer = new byte[1400];
    public static int[] sizes = new int[100];
    /**
     * The row length is BleConfig.frameSize() + 20. It is read once, when Globals is loaded, so
     * the rows never resize afterwards.
     */
    public static byte[][] frameBuffers = new byte[16][BleConfig.frameSize() + 20];
    public static int rxIndex = 0;

    public static boolean running = true;
    public static int sequence = 0;
    public static int errorCount = 0;
    public static int lostCount = 0;
    public static int ackCount = 0;

    /**
     * maxRetries starts at 20. retryCount has no initializer, so it starts at 0.
     */
    public static int maxRetries = 20;
    public static int retryCount;
    /**
     * The name gives the unit as milliseconds, so the default is ten seconds.
     */
    public static long timeoutMs = 10000;

    public static Frames.Packet packet = new Frames.Packet();
    public static Frames.ShortTag shortTag = new Frames.ShortTag();
    public static Frames.Message message = new Frames.Message();
    public static Frames.Record record = new Frames.Record();
    public static Frames.Pair6 pair = new Frames.Pair6();
    public static Frames.Tag2 tag2 = new Frames.Tag2();
    public static Frames.Frame3 frame3 = new Frames.Frame3();
    public static Frames.Frame2 frame2 = new Frames.Frame2();
    public static Frames.Record52 record52 = new Frames.Record52();
    public static Frames.Block256 block256 = new Frames.Block256();
    public static Frames.Credentials credentials = new Frames.Credentials();
    public static Frames.Block512 block512 = new Frames.Block512();
    public static Frames.CheckedChunkBuffer checkedChunks = new Frames.CheckedChunkBuffer();
    public static Frames.ChunkBuffer chunkBuffer = new Frames.ChunkBuffer();
    public static Frames.Digest16 digest = new Frames.Digest16();
    public static Frames.PacketFields packetFields = new Frames.PacketFields();
    public static Frames.KeyBlock keyBlock = new Frames.KeyBlock();
    public static Frames.ShortHeader header = new Frames.ShortHeader();

    /**
     * Declared volatile, unlike the counters around it, so writes to it are seen across threads.
     */
    public static volatile boolean busy;
    public static int counter;
}
