/*
 * Builds short command packets. split cuts a payload into pieces of at most maxLength bytes, each
 * made of 0x50, a two-byte count or position, a length byte, the data and a trailing XOR byte,
 * with no further wrapping or chunking. The build methods produce fixed 0xA0 0x80 0x01 commands in
 * which byte 3 counts the bytes between it and the trailing checksum.
 */
package com.syviNo.bleapi.frame;

import com.syviNo.bleapi.gatt.HexUtils;

import java.util.ArrayList;
import java.util.List;

public class PacketEncoder implements PacketSplitter {

    private int maxLength = 15;

    public PacketEncoder(int maxLength) {
        this.maxLength = maxLength;
    }

    @Override
    public List<byte[]> split(byte[] entire) {
        if (entire == null) return null;
        List<byte[]> packets = new ArrayList<>();

        // Ceiling division: 40 bytes with maxLength 15 give 3.
        int segment = entire.length % this.maxLength == 0 ? entire.length / this.maxLength : entire.length / this.maxLength + 1;
        int sum = 0;
        while (entire.length - sum > this.maxLength) {
            byte[] pure = new byte[this.maxLength + 5];

            pure[0] = 0x50;

            // The first packet carries the total count with the high bit of its upper byte set, so
            // 3 becomes 0x80 0x03. Later packets carry their 1-based position, so the second holds
            // 2.
            if (sum == 0) {
                pure[1] = (byte) ((segment >> 8 & 0xFF) | 0x80);
                pure[2] = (byte) (segment & 0xFF);
            } else {
                int i = sum / this.maxLength + 1;
                pure[1] = (byte) (i >> 8 & 0xFF);
                pure[2] = (byte) (i & 0xFF);
            }

            pure[3] = (byte) this.maxLength;

            System.arraycopy(entire, sum, pure, 4, this.maxLength);
            pure[pure.length - 1] = HexUtils.xorChecksumExceptLast(pure);
            packets.add(pure);
            sum = sum + this.maxLength;
        }

        // The remainder packet comes last. A 40-byte payload at 15 ends with 10 bytes at position
        // 3. An empty payload yields one 5-byte packet marked 0x80 0x00.
        byte[] pure = new byte[entire.length - sum + 5];
        pure[0] = 0x50;
        if (sum == 0) {
            pure[1] = (byte) ((segment >> 8 & 0xFF) | 0x80);
            pure[2] = (byte) (segment & 0xFF);
        } else {
            int i = sum / this.maxLength + 1;
            pure[1] = (byte) (i >> 8 & 0xFF);
            pure[2] = (byte) (i & 0xFF);
        }
        pure[3] = (byte) (entire.length - sum);
        System.arraycopy(entire, sum, pure, 4, pure.length - 5);
        pure[pure.length - 1] = HexUtils.xorChecksumExceptLast(pure);
        packets.add(pure);

        return packets;
    }


    /**
     * time is sent big-endian using its low 16 bits, so 300 becomes 0x01 0x2C. The opcode is 0xF1.
     */
    public byte[] buildOpenCommand(int time) {

        byte[] pack = {
                (byte) 0xA0,
                (byte) 0x80,
                (byte) 0x01,
                (byte) 0x03,
                (byte) 0xF1,
                (byte) (time >> 8 & 0xFF),
                (byte) (time & 0xFF),
                (byte) 0x00
        };
        pack[pack.length - 1] = HexUtils.xorChecksumExceptLast(pack);
        return pack;
    }

    /**
     * Same layout as the open command, with opcode 0xF2.
     */
    public byte[] buildCloseCommand(int time) {
        byte[] pack = {
                (byte) 0xA0,
                (byte) 0x80,
                (byte) 0x01,
                (byte) 0x03,
                (byte) 0xF2,
                (byte) (time >> 8 & 0xFF),
                (byte) (time & 0xFF),
                (byte) 0x00
        };
        pack[pack.length - 1] = HexUtils.xorChecksumExceptLast(pack);
        return pack;
    }

    /**
     * Opcode 0xF3 is followed by one zero byte and no time, so the length byte is 2.
     */
    public byte[] buildStopCommand() {

        byte[] pack = {
                (byte) 0xA0,
                (byte) 0x80,
                (byte) 0x01,
                (byte) 0x02,
                (byte) 0xF3,
                (byte) 0x00,
                (byte) 0x00
        };
        pack[pack.length - 1] = HexUtils.xorChecksumExceptLast(pack);
        return pack;


    }


}
