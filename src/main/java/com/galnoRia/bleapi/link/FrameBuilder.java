/*
 * Builds a command frame. Each data block becomes a tag of [1-based tag number, length byte,
 * data]. The tags are joined and given a 0x80 length prefix by encodeLength, and the result
 * follows a four-byte header of head, cmd and its length. Example: buildFrame(h, c, {AA, BB})
 * gives tag 01 02 AA BB, encoded as 80 04 01 02 AA BB, and the frame h c 06 00 80 04 01 02 AA BB.
 */
package com.galnoRia.bleapi.link;

import java.util.ArrayList;
import java.util.List;

public class FrameBuilder {

    public static byte[] buildFrame(byte head, byte cmd, byte[] data) {
        List<byte[]> dataListOfEachTag = new ArrayList<>();
        dataListOfEachTag.add(data);
        return buildFrameFromList(head, cmd, dataListOfEachTag);
    }

    /**
     * Returns null for a null or empty list. Each block's length is stored in one byte, so blocks
     * over 255 bytes keep only the low 8 bits there, while their full data is still copied.
     */
    public static byte[] buildFrameFromList(byte head, byte cmd, List<byte[]> dataListOfEachTag) {
        if (dataListOfEachTag == null || dataListOfEachTag.isEmpty()) {
            return null;
        }

        // 宏长度列表
        List<byte[]> macroLenBytes = new ArrayList<>();
        // 宏长度总和
        int allLenSum = 0;
        // 宏长度
        int macroLen = 0;
        // 宏数据
        int index = 0;
        byte[] itemData = null;

        for (int tagIndex = 0; tagIndex < dataListOfEachTag.size(); tagIndex++) {
            index = tagIndex + 1;
            macroLen = dataListOfEachTag.get(tagIndex).length + 2;
            allLenSum += macroLen;
            itemData = new byte[macroLen];
            itemData[0] = (byte) index;
            itemData[1] = (byte) dataListOfEachTag.get(tagIndex).length;
            System.arraycopy(dataListOfEachTag.get(tagIndex), 0, itemData, 2, dataListOfEachTag.get(tagIndex).length);
            macroLenBytes.add(itemData);
        }

        byte[] tagBuf = new byte[allLenSum];
        int pos = 0;
        for (int i = 0; i < macroLenBytes.size(); i++) {
            System.arraycopy(macroLenBytes.get(i), 0, tagBuf, pos, macroLenBytes.get(i).length);
            pos += macroLenBytes.get(i).length;
        }

        byte[] lenBytes = encodeLength(tagBuf);

        byte[] dataBuf = new byte[4 + lenBytes.length];
        // 头
        dataBuf[0] = head;
        // 命令
        dataBuf[1] = cmd;
        // The header length is little-endian, low byte first, unlike the big-endian two-byte
        // length inside encodeLength; e.g. 300 bytes gives 2C 01.
        dataBuf[2] = (byte) ((lenBytes.length) & 0x00FF);
        dataBuf[3] = (byte) (((lenBytes.length) >> 8) & 0x00FF);
        System.arraycopy(lenBytes, 0, dataBuf, 4, lenBytes.length);
        return dataBuf;
    }

    private static byte[] encodeLength(byte[] data) {
        final int len = data.length;

        // Up to 128 bytes use 0x80 plus one length byte, 129–255 use 0x80 0x81 plus one byte, and
        // more use 0x80 0x82 plus two big-endian bytes.
        if (len > 255) {
            // 8bit + 16bit
            byte[] encodeData = new byte[4 + len];
            encodeData[0] = (byte) 0x80;
            encodeData[1] = (byte) 0x82;
            encodeData[2] = (byte) ((len >> 8) & 0x00FF);
            encodeData[3] = (byte) (len & 0x00FF);
            System.arraycopy(data, 0, encodeData, 4, len);
            return encodeData;
        } else if (len > 128 && len <= 255) {
            // 8bit + 8bit
            byte[] encodeData = new byte[3 + len];
            encodeData[0] = (byte) 0x80;
            encodeData[1] = (byte) 0x81;
            // For 129–255 the cast keeps the unsigned value, e.g. 200 is stored as 0xC8.
            encodeData[2] = (byte) (len);
            System.arraycopy(data, 0, encodeData, 3, len);
            return encodeData;
        } else {
            // 8bit
            byte[] encodeData = new byte[2 + len];
            encodeData[0] = (byte) 0x80;
            // A length of exactly 128 takes this branch and is stored as 0x80.
            encodeData[1] = (byte) len;
            System.arraycopy(data, 0, encodeData, 2, len);
            return encodeData;
        }
    }

}
