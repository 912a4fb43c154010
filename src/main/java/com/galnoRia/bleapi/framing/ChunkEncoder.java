/*
 * Splits a payload into frames of at most frameSize data bytes, each laid out as 0x50, a two-byte
 * sequence field, a length byte, the data and an XOR checksum byte. Each finished frame is then
 * cut into pieces of at most chunkSize bytes and appended in order to one flat list. encode builds
 * the frames and hands each one to addChunks, and the two share only that output list. An instance
 * keeps no state between calls.
 */
package com.galnoRia.bleapi.framing;

import com.galnoRia.bleapi.link.XorChecksum;

import java.util.ArrayList;
import java.util.List;

/**
 * 分帧编码，每帧格式如下：
 *    | 0x50 | 序号高字节 | 序号低字节 | 帧数据长度 | 数据 | 校验和 |
 * 第一帧的序号字段为总帧数，且高字节最高位置 1；其余帧为当前帧序号（从 2 开始）。
 * 编码后的每一帧再按 chunkSize 切分。
 */
public class ChunkEncoder implements PacketEncoder {
    private int frameSize = 181;
    private int chunkSize = 20;

    public ChunkEncoder(int frameSize, int chunkSize) {
        this.frameSize = frameSize;
        this.chunkSize = chunkSize;
    }


    /**
     * 将 payload 按 frameSize 分帧，每帧再按 chunkSize 切成多段
     * @param payload 待传输的业务数据
     * @return 待传输的帧数据
     */
    @Override
    public List<byte[]> encode(byte[] payload) {

        if (payload == null) return null;

        List<byte[]> result = new ArrayList<>();
        int seq = 0, offset = 0;

        // Ceiling division. A 400-byte payload with frameSize 181 gives two full frames and a
        // 38-byte remainder, so totalFrame is 3; an empty payload gives 0.
        int totalFrame = (payload.length % frameSize == 0)? (payload.length / frameSize): (payload.length / frameSize + 1);

        // The test is strictly greater than, so the tail path always builds the last frame. With
        // 362 bytes the loop emits one frame and the tail emits a second full frame, and no empty
        // frame follows.
        while (payload.length - offset > frameSize) {

            byte[] frameTmp = new byte[frameSize + 5];

            frameTmp[0] = 0x50;

            // The first frame carries the total with bit 7 of the high byte set. Later frames
            // carry seq + 1, which is 2 for the second frame because seq is incremented only after
            // the first.
            if (offset == 0) {
                frameTmp[1] = (byte) (((totalFrame >>> 8) | 0x80));
                frameTmp[2] = (byte) ((totalFrame) & 0xff);

            } else {
                frameTmp[1] = (byte) ((seq + 1) >>> 8);
                frameTmp[2] = (byte) (seq + 1);
            }

            frameTmp[3] = (byte) frameSize;

            System.arraycopy(payload, offset, frameTmp, 4, frameSize);
            // The checksum is computed over the range from byte 0 up to the last slot, so the
            // header is included.
            frameTmp[frameTmp.length - 1] = XorChecksum.xorRange(frameTmp, 0, frameTmp.length - 1);

            // 帧数据编码已完成

            // 添加数据，拆包
            addChunks(frameTmp, result);

            offset += frameSize;
            seq++;
        }

        // The tail frame holds the remaining 1 to frameSize bytes. For an empty payload it is a
        // 5-byte frame with length 0 and a total of 0 ORed with 0x80.
        byte[] frameTmp = new byte[payload.length - offset + 5];

        frameTmp[0] = 0x50;

        if (offset == 0) {
            frameTmp[1] = (byte) (((totalFrame >>> 8) | 0x80));
            frameTmp[2] = (byte) ((totalFrame) & 0xff);

        } else {
            frameTmp[1] = (byte) ((seq + 1) >>> 8);
            frameTmp[2] = (byte) (seq + 1);
        }

        frameTmp[3] = (byte) (payload.length - offset);

        System.arraycopy(payload, offset, frameTmp, 4, frameTmp.length - 5);
        frameTmp[frameTmp.length - 1] = XorChecksum.xorRange(frameTmp, 0, frameTmp.length - 1);

        // 帧数据编码已完成

        // 添加数据，拆包
        addChunks(frameTmp, result);

        return result;
    }


    /**
     * 按 chunkSize 切分帧数据
     * @param data 待传输的帧数据
     * @param out 切分结果
     */
    private void addChunks(byte[] data, List<byte[]> out) {
        int offset = 0;
        // A 186-byte frame with chunkSize 20 yields nine 20-byte chunks and a final 6-byte one. An
        // exact multiple ends on a full chunk rather than an empty one.
        while (data.length - offset > chunkSize) {
            byte[] chunk = new byte[chunkSize];
            System.arraycopy(data, offset, chunk, 0, chunkSize);
            out.add(chunk);
            offset += chunkSize;
        }
        byte[] last = new byte[data.length - offset];
        System.arraycopy(data, offset, last, 0, last.length);
        out.add(last);
    }


}
