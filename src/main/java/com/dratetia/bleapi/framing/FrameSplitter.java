/*
 * Wraps data in three layers and cuts the result into BLE-sized pieces. split first cuts data into
 * inner frames of at most frameSize payload bytes. An inner frame is 0x33, a 4-bit sequence, a
 * count byte, a length byte, the payload and a checksum. Each inner frame gets a fixed 8-byte
 * prefix ending in its length and a two-byte suffix. A 4-byte header, 0xFE 0x01 0x00 plus the
 * total length, then goes in front, matching the start and length bytes FrameReassembler looks
 * for. addChunks slices each wrapped frame into pieces of at most chunkSize and appends them in
 * order to one list.
 */
package com.dratetia.bleapi.framing;

import com.dratetia.bleapi.ble.Checksum;

import java.util.ArrayList;
import java.util.List;

public class FrameSplitter implements Splitter {
    /**
     * A default of 181 payload bytes, always replaced by the constructor.
     */
    private int frameSize = 15 * 12 + 1;
    private int chunkSize = 20;

    public FrameSplitter(int frameSize , int chunkSize) {
        this.frameSize = frameSize;
        this.chunkSize = chunkSize;
    }

    @Override public List<byte[]> split(byte[] data) {
        if(null == data) {
            return null;
        }

        List<byte[]> commands = new ArrayList<byte[]>();
        // Ceiling of data length over frameSize: 400 bytes with frameSize 181 gives 3 frames.
        int count = (data.length % frameSize == 0) ? (data.length / frameSize) : (data.length / frameSize + 1);
        int index = 0;
        int seq = 0;
        while((data.length - index) > frameSize) {
            byte[] datas = new byte[frameSize + 5];
            datas[0] = (byte) 0x33;
            // Only the low 4 bits of the sequence are kept, so it repeats after 16 frames.
            datas[1] = (byte)(seq & 0x0F);
            if(index == 0) {
                // The first frame has bit 7 set and the count minus one below it, e.g. 3 frames
                // give 0x82. Later frames give the number of frames still to follow: with 3
                // frames, seq 1 gives 1 and seq 2 gives 0.
                datas[2] = (byte)(((count - 1) & 0x7F) | 0x80);
            } else {
                datas[2] = (byte)((count - 1 - seq) & 0x7F);
            }
            datas[3] = (byte) frameSize;
            System.arraycopy(data, index, datas, 4, frameSize);
            // The checksum comes from Checksum.xorRange with bounds 1 and length minus one;
            // FrameReassembler checks inner frames by XOR over bytes 1 through second-to-last.
            datas[datas.length - 1] = Checksum.xorRange(datas, 1, datas.length - 1);


            byte[] bodys = new byte[datas.length  + 10];
            bodys[0] = (byte) 0x75;
            bodys[1] = (byte) 0x31;
            bodys[2] = (byte) 0x00;
            bodys[3] = (byte) 0x01;
            bodys[4] = (byte) 0x0a;
            bodys[5] = (byte) 0x00;
            bodys[6] = (byte) 0x12;
            bodys[7] = (byte) datas.length;
            System.arraycopy(datas, 0, bodys, 8, datas.length);
            // The inner frame occupies indexes 8 through 7+length, so 7+length+1 is the first
            // suffix byte.
            bodys[7+datas.length+1] = (byte) 0x18;
            bodys[7+datas.length+2] = (byte) 0x00;


            byte[] headers = new byte[]{(byte) -2, (byte) 1, (byte) 0};
            byte[] body = new byte[4 + bodys.length];
            System.arraycopy(headers, 0, body, 0, headers.length);
            // The length byte counts the whole wrapped frame including these four header bytes:
            // with frameSize 181 the inner frame is 186 bytes, the body 196 and the result 200.
            body[headers.length] = (byte)body.length;
            System.arraycopy(bodys, 0, body, headers.length + 1, bodys.length);

            addChunks(body, commands);
            index += frameSize;
            seq++;
        }

        // Last or only inner frame, holding the remainder, which is at least one byte unless data
        // is empty.
        byte[] datas = new byte[data.length - index + 5];
        datas[0] = (byte) 0x33;
        datas[1] = (byte)(seq & 0x0F);
        if(index == 0) {
            datas[2] = (byte)(((count -1) & 0x7F) | 0x80);
        } else {
            datas[2] = (byte)((count - 1 - seq) & 0x7F);
        }
        datas[3] = (byte) (data.length - index);
        System.arraycopy(data, index, datas, 4,  (datas.length - 5));
        datas[datas.length - 1] = Checksum.xorRange(datas, 1, datas.length - 1);

        byte[] bodys = new byte[datas.length  + 10];
        bodys[0] = (byte) 0x75;
        bodys[1] = (byte) 0x31;
        bodys[2] = (byte) 0x00;
        bodys[3] = (byte) 0x01;
        bodys[4] = (byte) 0x0a;
        bodys[5] = (byte) 0x00;
        bodys[6] = (byte) 0x12;
        bodys[7] = (byte) datas.length;
        System.arraycopy(datas, 0, bodys, 8, datas.length);
        bodys[7+datas.length+1] = (byte) 0x18;
        bodys[7+datas.length+2] = (byte) 0x00;

        byte[] headers = new byte[]{(byte) -2, (byte) 1, (byte) 0};
        byte[] body = new byte[4 + bodys.length];
        System.arraycopy(headers, 0, body, 0, headers.length);
        body[headers.length] = (byte)body.length;
        System.arraycopy(bodys, 0, body, headers.length + 1, bodys.length);
        addChunks(body, commands);


        return commands;
    }

    private void addChunks(byte[] frame, List<byte[]> commands) {
        int index = 0;
        // The test is strictly greater, so a frame whose length is a multiple of chunkSize ends
        // with a full piece rather than an empty one: 200 bytes in 20-byte pieces gives ten
        // pieces.
        while((frame.length - index) > chunkSize) {
            byte[] command = new byte[chunkSize];
            System.arraycopy(frame, index, command, 0, command.length);
            commands.add(command);
            index += chunkSize;
        }

        byte[] command = new byte[frame.length - index];
        System.arraycopy(frame, index, command, 0, command.length);
        commands.add(command);
    }
}
