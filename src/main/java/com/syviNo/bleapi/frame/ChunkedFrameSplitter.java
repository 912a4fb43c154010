/*
 * Cuts a byte array into frames of at most 15 data bytes, each with three header bytes in front
 * and an XOR byte at the end. The first frame's header holds the total frame count with the top
 * bit of byte 1 set, and later frames hold their one-based position, which FrameDecoder reads back
 * as a sequence number.
 */
package com.syviNo.bleapi.frame;

import java.util.ArrayList;
import java.util.List;

public class ChunkedFrameSplitter implements PacketSplitter {
    @Override
    public synchronized List<byte[]> split(byte[] rawBytes) {
        int dataSize = 15;
        List<byte[]> frames = new ArrayList<>();
        int index = 0;

        // 空数据也会生成一帧
        while (true) {
            int end = index + dataSize;
            frames.add(
                    buildFrame(
                            rawBytes,
                            index,
                            end > rawBytes.length ? rawBytes.length - index : dataSize));
            // Stops once this step reaches the end: 40 bytes gives frames of 15, 15 and 10 data
            // bytes, and empty input still yields one 4-byte frame.
            if (end >= rawBytes.length) {
                return frames;
            }
            index = end;
        }
    }

    /** 生成单帧协议 */
    private byte[] buildFrame(byte[] payload, int offset, int size) {
        byte[] frame = new byte[size + 4]; // 帧头(3)+数据+校验(1)
        // 构造帧头
        frame[0] = (byte) (0x50 | (size & 0x0F));

        if (offset == 0) {
            // Ceiling of length / 15, the same count split yields; 40 bytes gives 3.
            int total = payload.length % 15 == 0 ? payload.length / 15 : payload.length / 15 + 1;
            frame[1] = (byte) (0x80 | (total >> 8 & 0xFF));
            frame[2] = (byte) (total & 0xFF);
        } else {
            int seq = offset / 15 + 1;
            frame[1] = (byte) (seq >> 8 & 0xFF);
            frame[2] = (byte) (seq & 0xFF);
        }
        // 填充数据
        System.arraycopy(payload, offset, frame, 3, size);
        // 计算校验和(从第0字节到倒数第二字节)
        frame[frame.length - 1] = xorChecksum(frame);
        return frame;
    }

    private static byte xorChecksum(byte[] data) {
        byte checksum = 0;
        for (byte b : data) {
            checksum ^= b;
        }
        return checksum;
    }
}
