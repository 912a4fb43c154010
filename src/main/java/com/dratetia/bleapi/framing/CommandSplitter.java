/*
 * Builds outgoing frames. Three fixed 0xA0 control commands (stop, read with an index, write with
 * an index) are each closed by HexUtil.xor, taken while the last byte is still zero. split cuts
 * data into 0x50 frames of at most frameSize payload bytes. Each frame holds a type byte, then a
 * two-byte field, then a payload length byte, the payload and a trailing checksum. The two-byte
 * field is the total frame count with bit 7 set on the first frame, and the 1-based sequence
 * number on later frames. ReplyDecoder uses the control builders to request chunks, ask for a
 * retransmission or stop a transfer.
 */
package com.dratetia.bleapi.framing;

import com.dratetia.bleapi.ble.HexUtil;

import java.util.ArrayList;
import java.util.List;

public class CommandSplitter implements Splitter {
    /**
     * Payload bytes per frame; the constructor always overwrites this default.
     */
    private int frameSize = 15;
    public byte[] buildStopCommand() {
        byte[] cmd = new byte[7];
        cmd[0] = (byte) 0xA0;
        cmd[1] = (byte) 0x80;
        cmd[2] = (byte) 0x01;
        cmd[3] = (byte) 0x02;
        cmd[4] = (byte) 0xF3;
        cmd[5] = 0;
        // 计算异或校验
        byte checksum = HexUtil.xor(cmd);
        cmd[cmd.length - 1] = checksum;
        return cmd;
     }

    public byte[] buildReadCommand(int index) {
        byte[] cmd = new byte[8];
        cmd[0] = (byte) 0xA0;
        cmd[1] = (byte) 0x80;
        cmd[2] = (byte) 0x01;
        cmd[3] = (byte) 0x03;
        cmd[4] = (byte) 0xF1;
        // The index goes big-endian into the two bytes before the checksum, e.g. 300 becomes 0x01
        // 0x2C.
        cmd[cmd.length - 3] = (byte)((index >> 8) & 0xFF);
        cmd[cmd.length - 2] = (byte)(index & 0xFF);
        // 计算异或校验
        byte checksum = HexUtil.xor(cmd);
        cmd[cmd.length - 1] = checksum;
        return cmd;
     }

    public byte[] buildWriteCommand(int index) {
        byte[] cmd = new byte[8];
        cmd[0] = (byte) 0xA0;
        cmd[1] = (byte) 0x80;
        cmd[2] = (byte) 0x01;
        cmd[3] = (byte) 0x03;
        cmd[4] = (byte) 0xF2;
        cmd[cmd.length - 3] = (byte)((index >> 8) & 0xFF);
        cmd[cmd.length - 2] = (byte)(index & 0xFF);
        // 计算异或校验
        byte checksum = HexUtil.xor(cmd);
        cmd[cmd.length - 1] = checksum;
        return cmd;
     }

    public CommandSplitter(int frameSize) {
        this.frameSize = frameSize;
    }

    @Override public List<byte[]> split(byte[] data) {

        if(null == data) {
            return null;
        }

        List<byte[]> commands = new ArrayList<byte[]>();
        // Ceiling of length over frameSize: 31 bytes with frameSize 15 gives 3 frames; empty data
        // gives 0 and still yields one first frame with no payload.
        int count = (data.length % frameSize == 0) ? (data.length / frameSize) : (data.length / frameSize + 1);
        int index = 0;
        // The test is strictly greater, so a remainder of exactly frameSize is left for the final
        // frame: 30 bytes at 15 give one loop frame and one final frame of 15.
        while((data.length - index) > frameSize) {
            byte[] command = new byte[frameSize + 5];
            command[0] = (byte) 0x50;
            if(index == 0) {
                command[1] = (byte)(((count >> 8) & 0xFF) | 0x80);
                command[2] = (byte)(count & 0xFF);
            } else {
                // The sequence is 1-based from the offset: offset 15 with frameSize 15 gives 2.
                int seq = index / frameSize + 1;
                command[1] = (byte)((seq >> 8) & 0xFF);
                command[2] = (byte)(seq & 0xFF);
            }
            command[3] = (byte) frameSize;
            System.arraycopy(data, index, command, 4, frameSize);

            byte checksum = HexUtil.xor(command);
            command[command.length - 1] = checksum;
            commands.add(command);
            index += frameSize;
        }

        // The final frame, or the only one when data fits in a single frame, in which case it
        // carries the first-frame count header.
        byte[] command = new byte[data.length - index + 5];
        command[0] = (byte) 0x50;
        if(index == 0) {
            command[1] = (byte)(((count >> 8) & 0xFF) | 0x80);
            command[2] = (byte)(count & 0xFF);
        } else {
            int seq = index / frameSize + 1;
            command[1] = (byte)((seq >> 8) & 0xFF);
            command[2] = (byte)(seq & 0xFF);
        }
        // The length byte holds the actual remainder, which may be shorter than frameSize.
        command[3] = (byte) (data.length - index);
        System.arraycopy(data, index, command, 4, command.length - 5);

        byte checksum = HexUtil.xor(command);
        command[command.length - 1] = checksum;
        commands.add(command);

        return commands;
    }
}
