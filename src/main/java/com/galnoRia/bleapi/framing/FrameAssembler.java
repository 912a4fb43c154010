/*
 * Rebuilds a payload from hex text. Each incoming array is converted with HexUtils.bytesToHex and
 * added to a buffer, and a frame counts as complete once the buffer holds at least the header's
 * length byte in bytes. The data part of each completed frame is then appended to a payload
 * string. When the frame index reaches the count taken from the first frame, the payload is turned
 * back into bytes, passed to the callback, and reset clears the per-message state. The ready flag
 * decides whether the next array opens a new frame or continues the current one.
 */
package com.galnoRia.bleapi.framing;

import com.galnoRia.bleapi.link.HexUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Reassembles frames into software packets.
 *
 * FrameAssembler 针对含分片偏移的分帧协议进行重组。
 */
public class FrameAssembler implements FrameHandler {
    private int frameSize;           // configured frame size
    private int chunkSize;           // configured chunk size
    private byte[] scratch;
    private int writePos;
    private int readPos;
    private FrameHandler.PayloadCallback callback;

    /**
     * Total frame count read from byte 2 of the first frame. reset does not clear it.
     */
    private int lastIndex = 0;
    private int pendingCount = 0;

    private boolean ready = true;
    private int expectedLength = 0;
    private List<byte[]> chunks;
    private byte[][] chunkTable = null;
    private int index = 0;
    private String hexBuffer;
    private String payload = "";
    private int spareCount = 0;

    public FrameAssembler(int frameSize, int chunkSize, FrameHandler.PayloadCallback callback) {
        this.frameSize = frameSize;
        this.chunkSize = chunkSize;
        scratch = new byte[frameSize + 5];
        writePos = 0;
        readPos = 0;
        this.callback = callback;
    }

    @Override
    public void onFrame(byte[] data) {
        parseFrame(data);
    }

    /**
     * Parses a received frame and rebuilds the original payload.
     *
     * 负责拼帧算法：根据帧头判断是否为首帧、续帧，然后累积数据直到收到完整负载并回调。
     * Accumulates multi-frame data until full payload arrives.
     */
    public void parseFrame(byte[] data) {
        HexUtils.bytesToHex(data);
        int dataLength = data.length;
        String incomingHex = HexUtils.bytesToHex(data);

        // 首帧含有序号和长度字段，需要按照协议拆分出序号与总长度。
        // 判断是否第一帧数据：[0]==80 且 [1]==-128 或 [1]==0
        if (dataLength > 1 && data[0] == 80 && data[1] == (byte) 0x80 && ready) {
            // A new frame opens only while ready is set and the array starts with 0x50. Byte 1
            // equal to 0x80 marks the first frame, whose byte 2 is the total, so only totals below
            // 256 match here.
            ready = false;
            lastIndex = data[2] & 0xFF;
            index = 1;
            expectedLength = data[3] & 0xFF;
            hexBuffer = incomingHex;
        } else if (dataLength > 1 && data[0] == 80 && data[1] == 0 && ready) {
            // In this branch byte 1 is 0, which marks a later frame whose byte 2 is its own index.
            ready = false;
            index = data[2] & 0xFF;
            expectedLength = data[3] & 0xFF;
            hexBuffer = incomingHex;
        } else {
            // Any other array, including every array that arrives while a frame is open, is
            // appended to the current frame's text.
            hexBuffer += incomingHex;
        }

        // 累积的负载长度达到预期后才进行回调，否则等待后续报文。
        if (hexBuffer.length() / 2 >= expectedLength) {
            // hexBuffer.length() / 2 counts bytes on the assumption of two hex characters per
            // byte. With 20-byte pieces and a length byte of 181, 180 bytes is not enough, so the
            // check passes only when the 6-byte tenth piece brings the total to 186.
            ready = true;
            // Characters 8 and 9 hold the first data byte. Both branches end the substring at 2 *
            // expectedLength + 8. For a length of 15, each takes characters 8 to 38: the 15 data
            // bytes after the four header bytes, without the checksum.
            if (hexBuffer.substring(8, 10).equals("92") || hexBuffer.substring(8, 10).equals("95")) {
                if (index <= lastIndex) {
                    payload += hexBuffer.substring(8, (expectedLength - 5) * 2 + 18);
                }

                // Delivery happens only on the frame whose index equals lastIndex. reset then sets
                // ready and empties the buffers for the next message.
                if (index == lastIndex) {
                    byte[] payloadBytes = HexUtils.hexToBytes(payload);
                    callback.onPayload(payloadBytes);
                    reset();
                }
            } else {
                if (index <= lastIndex) {
                    payload += hexBuffer.substring(8, (expectedLength - 4) * 2 + 16);
                }
                if (index == lastIndex) {
                    byte[] payloadBytes = HexUtils.hexToBytes(payload);
                    callback.onPayload(payloadBytes);
                    reset();
                }
            }
        }
    }

    /**
     * 重置拼帧缓存，准备接收下一组数据。
     */
    public void reset() {
        if (chunks == null) {
            chunks = new ArrayList<>();
        } else {
            chunks.clear();
        }
        expectedLength = 0;
        index = 0;
        hexBuffer = "";
        payload = "";
        ready = true;
    }
}
