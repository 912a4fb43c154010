/*
 * Splits a payload into segments of at most mtu bytes and wraps each one three times: as an inner
 * segment, then in a fixed envelope, then behind a 0xFE 0x01 header. Every wrapped frame is then
 * cut into writes of at most chunkSize bytes. The result is the flat list of writes in send order,
 * which FrameAssembler rejoins using the header's length byte.
 */
package com.syviNo.bleapi.frame;

import com.syviNo.bleapi.gatt.BleChecksum;

import java.util.ArrayList;
import java.util.List;

public class MtuSplitter implements PacketSplitter {

    private int mtu = 181;
    private int chunkSize = 20;

    public MtuSplitter(int mtu, int chunkSize) {
        this.mtu = mtu;
        this.chunkSize = chunkSize;
    }

    @Override
    public List<byte[]> split(byte[] entire) {
        if (entire == null) return null;

        List<byte[]> packets = new ArrayList<>();

        // Ceiling of length over mtu: 250 bytes with mtu 100 give 3, and an empty payload gives 0.
        int segment = entire.length % this.mtu == 0 ? entire.length / this.mtu : entire.length / this.mtu + 1;
        int sum = 0;
        int i = 0;
        // The test is strictly greater, so a payload of exactly mtu bytes skips the loop and goes
        // out as the single final segment below.
        while (entire.length - sum > this.mtu) {
            byte[] pure = new byte[this.mtu + 5];

            pure[0] = 0x33;
            // Only the low four bits of the index are kept, so a 17th segment reads as index 0.
            pure[1] = (byte) ((byte) i & 0x0F);   // 分片序号

            if (sum == 0) {
                // The first segment sets the high bit and carries the count minus one, so 3
                // segments give 0x82. Each later segment carries how many follow it, so the second
                // of three gets 1 and the last gets 0.
                pure[2] = (byte) ((byte) (segment - 1) | 0x80);
            } else {
                pure[2] = (byte) ((byte) (segment - 1 - i) & 0x7F);
            }
            // 分片长度
            pure[3] = (byte) this.mtu;

            System.arraycopy(entire, sum, pure, 4, this.mtu);

            // The last byte holds an XOR checksum taken over the range from byte 1 to the checksum
            // position.
            int check = pure.length - 1;
            pure[check] = BleChecksum.xorChecksumRange(pure, 1, check);

            // The envelope is seven fixed bytes, the inner length, the inner segment, then 0x18
            // 0x00, so it is 10 bytes larger than the segment.
            byte[] content = new byte[pure.length + 10];
            content[0] = (byte) 0x75;
            content[1] = 0x31;
            content[2] = (byte) 0x0;
            content[3] = (byte) 0x01;
            content[3 + 1] = (byte) 0xA;
            content[4 + 1] = (byte) 0x0;
            content[5 + 1] = (byte) 0x12;
            content[6 + 1] = (byte) pure.length;

            System.arraycopy(pure, 0, content, 7 + 1, pure.length);
            content[pure.length + 7 + 1] = (byte) 0x18;
            content[pure.length + 8 + 1] = (byte) 0x0;

            byte[] head = new byte[]{(byte) 0xFE, (byte) 0x01, (byte) 0x0};
            // The header is FE 01 00 plus a length byte, making the frame 14 bytes longer than the
            // segment. For example, a full 105-byte segment gives 119. The length byte keeps only
            // the low eight bits.
            byte[] all = new byte[head.length + content.length + 1];
            System.arraycopy(head, 0, all, 0, head.length);
            all[3] = (byte) all.length;

            System.arraycopy(content, 0, all, head.length + 1, content.length);
            addChunks(all, packets);


            sum = sum + this.mtu;
            i++;
        }


        // The final or only segment takes the remainder. For an empty payload it is 5 bytes, with
        // count byte 0xFF and length 0.
        byte[] pure = new byte[entire.length - sum + 5];

        pure[0] = 0x33;
        pure[1] = (byte) ((byte) i & 0x0F);
        if (sum == 0) {
            pure[2] = (byte) ((byte) (segment - 1) | 0x80);
        } else {
            pure[2] = (byte) ((byte) (segment - 1 - i) & 0x7F);
        }

        pure[3] = (byte) (entire.length - sum);

        System.arraycopy(entire, sum, pure, 4, pure.length - 5);

        int check = pure.length - 1;
        pure[check] = BleChecksum.xorChecksumRange(pure, 1, check);

        byte[] content = new byte[pure.length + 10];
        content[0] = (byte) 0x75;
        content[1] = 0x31;
        content[2] = (byte) 0x0;
        content[3] = (byte) 0x01;
        content[3 + 1] = (byte) 0xA;
        content[4 + 1] = (byte) 0x0;
        content[5 + 1] = (byte) 0x12;
        content[6 + 1] = (byte) pure.length;

        System.arraycopy(pure, 0, content, 7 + 1, pure.length);
        content[pure.length + 7 + 1] = (byte) 0x18;
        content[pure.length + 8 + 1] = (byte) 0x0;


        byte[] head = new byte[]{(byte) 0xFE, (byte) 0x01, (byte) 0x0};
        byte[] all = new byte[head.length + content.length + 1];
        System.arraycopy(head, 0, all, 0, head.length);
        all[3] = (byte) all.length;

        System.arraycopy(content, 0, all, head.length + 1, content.length);

        addChunks(all, packets);

        return packets;
    }

    /**
     * Cuts a frame into chunkSize pieces, with the last piece taking the remainder. For example,
     * 119 bytes at 20 give five pieces of 20 and one of 19, and 120 bytes end with a full piece of
     * 20.
     */
    private void addChunks(byte[] content, List<byte[]> packets) {
        int sum = 0;
        while (content.length - sum > this.chunkSize) {
            byte[] chunk = new byte[this.chunkSize];

            System.arraycopy(content, sum, chunk, 0, this.chunkSize);
            packets.add(chunk);
            sum = sum + this.chunkSize;
        }

        byte[] chunk = new byte[content.length - sum];
        System.arraycopy(content, sum, chunk, 0, chunk.length);
        packets.add(chunk);
    }

}
