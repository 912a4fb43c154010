/*
 * Builds the same 0x50, sequence, length, data and checksum frames as the chunked encoder, but
 * returns whole frames and derives each sequence number from the offset. It also builds
 * fixed-layout control commands. TimeoutFrameReceiver calls the builders: the read command when it
 * sees a gap, the write command on a re-sent frame and on every tenth frame, and the end command
 * after the last frame. Every frame and command ends with a byte from HexUtils.xorExceptLast.
 */
package com.galnoRia.bleapi.framing;

import com.galnoRia.bleapi.link.HexUtils;

import java.util.ArrayList;
import java.util.List;

public class CommandFrameEncoder implements PacketEncoder{

    private int frameSize = 15;

    public CommandFrameEncoder(int frameSize) {
        this.frameSize = frameSize;
    }


    /**
     * 拆帧，每帧数据不超过 frameSize 字节。
     * @param data 待传输的业务数据
     * @return 待传输的帧数据
     */
    @Override
    public List<byte[]> encode(byte[] data) {

        if (data == null) return null;

        List<byte[]> result = new ArrayList<>();
        int offset = 0;

        // Ceiling division. Twenty bytes with frameSize 15 give 2 frames, carrying 15 and 5 data
        // bytes.
        int totalFrame = (data.length % frameSize == 0)? (data.length / frameSize): (data.length / frameSize + 1);
        while (data.length - offset > frameSize) {

            byte[] frameTmp = new byte[frameSize + 5];

            frameTmp[0] = 0x50;

            if (offset == 0) {
                frameTmp[1] = (byte) ((0x80 | ((totalFrame >> 8) & 0xff)));
                frameTmp[2] = (byte) ((totalFrame) & 0xff);

            } else {
                // offset / frameSize + 1 is the 1-based frame index. The second frame, at offset
                // 15 with frameSize 15, is numbered 2, so 2 is the first plain sequence number
                // sent.
                frameTmp[1] = (byte) (((offset / frameSize + 1) >> 8) & 0xff);
                frameTmp[2] = (byte) ((offset / frameSize + 1) & 0xff);
            }

            frameTmp[3] = (byte) frameSize;

            System.arraycopy(data, offset, frameTmp, 4, frameSize);
            frameTmp[frameTmp.length - 1] = HexUtils.xorExceptLast(frameTmp);

            // 帧数据编码已完成
            result.add(frameTmp);

            offset += frameSize;
        }

        // The tail frame is data.length - offset + 5 bytes long. In the 20-byte example it is 10
        // bytes, with length field 5 and sequence bytes 0x00 0x02.
        byte[] frameTmp = new byte[data.length - offset + 5];

        frameTmp[0] = 0x50;

        if (offset == 0) {
            frameTmp[1] = (byte) ((0x80 | ((totalFrame >> 8) & 0xff)));
            frameTmp[2] = (byte) ((totalFrame) & 0xff);

        } else {
            frameTmp[1] = (byte) (((offset / frameSize + 1) >> 8) & 0xff);
            frameTmp[2] = (byte) ((offset / frameSize + 1) & 0xff);
        }

        frameTmp[3] = (byte) (data.length - offset);

        System.arraycopy(data, offset, frameTmp, 4, frameTmp.length - 5);
        frameTmp[frameTmp.length - 1] = HexUtils.xorExceptLast(frameTmp);

        // 帧数据编码已完成
        result.add(frameTmp);

        return result;
    }
    /**
     * The read and write commands differ only in the opcode at index 4. The page is stored
     * big-endian in bytes 5 and 6, so page 300 becomes 0x01 0x2C, and only its low 16 bits are
     * kept.
     */
    public byte[] buildWriteCommand(int page) {
        byte[] command = new byte[8];
        command[0] = (byte) 0xA0;
        command[1] = (byte) 0x80;
        command[2] = 0x01;
        command[3] = 0x03;
        command[4] = (byte) 0xF1;
        command[5] = (byte) (page >> 8 & 0xFF);
        command[6] = (byte) (0xFF & page);
        command[7] = HexUtils.xorExceptLast(command);
        return command;
    }

    public byte[] buildReadCommand(int page) {
        byte[] command = new byte[8];
        command[0] = (byte) 0xA0;
        command[1] = (byte) 0x80;
        command[2] = 0x01;
        command[3] = 0x03;
        command[4] = (byte) 0xF2;
        command[5] = (byte) (page >> 8 & 0xFF);
        command[6] = (byte) (0xFF & page);
        command[7] = HexUtils.xorExceptLast(command);
        return command;
    }

    /**
     * This command is seven bytes instead of eight. Byte 3 is 0x02, and a single zero byte follows
     * the 0xF3 opcode before the checksum.
     */
    public byte[] buildEndCommand() {
        byte[] command = new byte[7];
        command[0] = (byte) 0xA0;
        command[1] = (byte) 0x80;
        command[2] = 0x01;
        command[3] = 0x02;
        command[4] = (byte) 0xF3;
        command[5] = 0;
        command[6] = HexUtils.xorExceptLast(command);
        return command;
    }
}
