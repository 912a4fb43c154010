/*
 * Splits data into frames of up to 15 data bytes. Each frame holds a header byte (0x50 ORed with
 * the data length), a two-byte sequence field, the data and an XOR checksum; MultiFrameReceiver
 * reads this layout. encode walks the offsets and buildChunk fills each frame, so the list is in
 * send order.
 */
package com.galnoRia.bleapi.framing;

import java.util.ArrayList;
import java.util.List;

public class XorChunkEncoder implements PacketEncoder {
    private static final int PAYLOAD_SIZE = 15;
    private static final byte HEADER_PREFIX = 0x50;

    @Override
    public synchronized List<byte[]> encode(byte[] data) {
        List<byte[]> frames = new ArrayList<>();
        int offset = 0;
        // The loop always emits at least one frame. Empty data gives a 4-byte frame with length 0
        // and a total of 0 ORed with 0x80.
        while (true) {
            int fragmentLength = data.length - offset > PAYLOAD_SIZE ? PAYLOAD_SIZE : data.length - offset;
            frames.add(buildChunk(data, offset, fragmentLength));
            offset += PAYLOAD_SIZE;
            if (offset >= data.length) {
                break;
            }
        }
        return frames;
    }

    /**
     * 帧格式：| 0x50 | 数据长度 | 序号（首帧为总帧数，最高位置 1）| 数据 | 整帧异或校验 |
     */
    private byte[] buildChunk(byte[] data, int offset, int len) {
        byte[] frame = new byte[len + 4];
        // len is at most 15, so it fits in the low four bits under the 0x5 high nibble.
        frame[0] = (byte) (HEADER_PREFIX | len);
        if (offset == 0) {
            // Forty bytes give a total of 3, with data lengths 15, 15 and 10. Later frames are
            // numbered offset / 15 + 1, which gives 2 and 3.
            int total = data.length % PAYLOAD_SIZE == 0 ? data.length / PAYLOAD_SIZE : data.length / PAYLOAD_SIZE + 1;
            frame[1] = (byte) (0x80 | ((total >> 8) & 0xFF));
            frame[2] = (byte) (total & 0xFF);
        } else {
            int seq = offset / PAYLOAD_SIZE + 1;
            frame[1] = (byte) ((seq >> 8) & 0xFF);
            frame[2] = (byte) (seq & 0xFF);
        }
        System.arraycopy(data, offset, frame, 3, len);
        // The checksum slot is still zero when the XOR runs over the whole array, so the result
        // equals the XOR of all the other bytes.
        frame[frame.length - 1] = xorChecksum(frame);
        return frame;
    }

    private static byte xorChecksum(byte[] data) {
        byte checksum = 0;
        for (byte value : data) {
            checksum ^= value;
        }
        return checksum;
    }
}
