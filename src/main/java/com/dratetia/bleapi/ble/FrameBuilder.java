/*
 * Builds one command frame. Each payload gets a one-byte sequence number starting at 1 and a
 * one-byte length. The joined payloads get a length header from addLengthHeader. Group, command
 * and a two-byte little-endian total length go in front. For one payload {0xAA, 0xBB} the result
 * is group, cmd, 06 00, 80 04, 01 02 AA BB.
 */
package com.dratetia.bleapi.ble;

import java.util.ArrayList;
import java.util.List;

/**
 * 组帧：group，cmd，长度（低位在前），后接带长度头的载荷；
 * 每个载荷前加序号（从1开始）和长度
 */

public class FrameBuilder {

    public static byte[] build(byte group, byte cmd, byte[] payload) {
        List<byte[]> payloads = new ArrayList<>();
        payloads.add(payload);
        return build(group, cmd, payloads);
    }

    public static byte[] build(byte group, byte cmd, List<byte[]> payloads) {
        // A null or empty list gives null, not a frame.
        if (payloads == null || payloads.isEmpty()) {
            return null;
        }
        byte[] data;
        List<byte[]> payloadWithHeads = new ArrayList<>();
        int resultLen = 0;
        for (int i = 0; i < payloads.size(); i++) {
            byte[] tmp = new byte[payloads.get(i).length + 2];
            // Both casts keep only the low eight bits, so the sequence number and each payload
            // length fit one byte.
            tmp[0] = (byte) (i + 1);
            tmp[1] = (byte) payloads.get(i).length;
            System.arraycopy(payloads.get(i), 0, tmp, 2, payloads.get(i).length);
            payloadWithHeads.add(tmp);
            resultLen += tmp.length;
        }
        byte[] payload = new byte[resultLen];
        int index = 0;
        for (int k = 0; k < payloadWithHeads.size(); k++) {
            System.arraycopy(payloadWithHeads.get(k), 0, payload, index, payloadWithHeads.get(k).length);
            index += payloadWithHeads.get(k).length;
        }
        payload = addLengthHeader(payload);
        data = new byte[payload.length + 4];
        data[0] = group;
        data[1] = cmd;
        // This outer length also counts the length header, and it is stored low byte first, unlike
        // the high-byte-first form inside the header.
        data[2] = (byte) (payload.length & 0xff);
        data[3] = (byte) (payload.length >> 8 & 0xff);
        System.arraycopy(payload, 0, data, 4, payload.length);
        return data;

    }


    /**
     * payload length header:
     * <= 128  0x80 len
     * 129~255  0x80 0x81 len
     * >= 256  0x80 0x82 len（高位在前）
     */
    private static byte[] addLengthHeader(byte[] payload) {
        int length = payload.length;
        byte[] data;

        // Example: 300 bytes gives 80 82 01 2C, 200 bytes gives 80 81 C8, and exactly 128 still
        // takes the short form 80 80.
        if (length > 255) {
            data = new byte[length + 4];
            data[0] = (byte) 0x80;
            data[1] = (byte) 0x82;
            data[2] = (byte) (length >> 8 & 0xff);
            data[3] = (byte) (length & 0xff);
            System.arraycopy(payload, 0, data, 4, payload.length);
            return data;

        } else if (length > 128 && length <= 255) {
            data = new byte[length + 3];
            data[0] = (byte) 0x80;
            data[1] = (byte) 0x81;
            data[2] = (byte) length;
            System.arraycopy(payload, 0, data, 3, payload.length);
            return data;
        } else {
            data = new byte[length + 2];
            data[0] = (byte) 0x80;
            data[1] = (byte) length;
            System.arraycopy(payload, 0, data, 2, payload.length);
            return data;
        }
    }
}
