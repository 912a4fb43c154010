/*
 * Holds process-wide static buffers, counters, flags and one preallocated instance of every
 * PacketStructs layout, so any class can reach them without objects being passed around. Each
 * field is a single static, so all callers share the same bytes and counts, and data stays in them
 * until something overwrites it.
 */
package com.aldaria.etcble.hcb.state;

import com.aldaria.etcble.hcb.model.PacketStructs;

public class BleBuffers {

    public static int maxFrames = 20;
    /**
     * The size comes from maxFrames when the class loads: 20 rows of 260 bytes, 5200 bytes in all;
     * changing maxFrames later does not resize it.
     */
    public static byte[][] frameBuffer = new byte[maxFrames][260];
    /**
     * 1400 bytes, the same capacity as PacketStructs.Frame.payload.
     */
    public static byte[] rawBuffer = new byte[1400];
    public static int bufferIndex = 0;
    /**
     * ready starts at true while responseReceived starts at false, so the two begin in opposite
     * states.
     */
    public static boolean ready = true;
    public static int rxCount = 0;
    public static int txCount = 0;
    public static int errorCount = 0;
    public static long responseTimeout = 3000;
    public static boolean responseReceived = false;
    public static int sendCount = 0;
    public static int retryCount = 0;

    public static PacketStructs.Frame frame = new PacketStructs.Frame();
    public static PacketStructs.ErrorCode errorCode = new PacketStructs.ErrorCode();
    public static PacketStructs.EquipInfo equipInfo = new PacketStructs.EquipInfo();
    public static PacketStructs.ObuInfo obuInfo = new PacketStructs.ObuInfo();
    public static PacketStructs.ResponseHead responseHead = new PacketStructs.ResponseHead();
    public static PacketStructs.StatusWord statusWord = new PacketStructs.StatusWord();
    public static PacketStructs.TimeInfo timeInfo = new PacketStructs.TimeInfo();
    public static PacketStructs.VehicleInfo vehicleInfo = new PacketStructs.VehicleInfo();
    public static PacketStructs.SignedData signedData = new PacketStructs.SignedData();
    public static PacketStructs.KeyBlock keyBlock = new PacketStructs.KeyBlock();
    public static PacketStructs.AuthInfo authInfo = new PacketStructs.AuthInfo();
    public static PacketStructs.DataChunk dataChunk = new PacketStructs.DataChunk();
    public static PacketStructs.FileStatus fileStatus = new PacketStructs.FileStatus();
    public static PacketStructs.FileBlockData fileBlockData = new PacketStructs.FileBlockData();
    public static PacketStructs.Token token = new PacketStructs.Token();
    public static PacketStructs.ConfigBlock configBlock = new PacketStructs.ConfigBlock();
    public static PacketStructs.DeviceInfo deviceInfo = new PacketStructs.DeviceInfo();
    public static PacketStructs.PacketHead packetHead = new PacketStructs.PacketHead();
}
