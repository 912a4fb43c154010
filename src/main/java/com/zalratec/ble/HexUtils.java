package com.zalratec.ble;

import java.util.ArrayList;

/**
 * 十六进制字符串工具，以及指令数据的 TLV 拼装/拆分：
 * 80 长度头（&lt;=128: 80 LL；129~255: 80 81 LL；&gt;=256: 80 82 LLLL）后接若干 [序号 长度 数据]
 */
public class HexUtils {

    public static String bytesToHex(byte[] data) {
        StringBuilder builder = new StringBuilder();
        for (byte b : data) {
            builder.append(String.format("%02X", b & 0xFF));
        }
        return builder.toString();
    }

    public static byte[] hexToBytes(String hex) {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return data;
    }

    /**
     * 多条指令拼成一个数据域：80 + 长度 + 各条 [序号 长度 指令]
     */
    public static String joinFrames(ArrayList<String> frames) {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < frames.size(); i++) {
            body.append(String.format("%02X%02X", i + 1, frames.get(i).length() / 2)).append(frames.get(i));
        }
        int length = body.length() / 2;
        if (length > 255) {
            return String.format("8082%04X", length) + body;
        } else if (length > 128) {
            return String.format("8081%02X", length) + body;
        }
        return String.format("80%02X", length) + body;
    }

    /**
     * joinFrames 的逆过程：拆分 80 数据域（80 + 长度头 + 各条 [序号 长度 数据]），返回各条数据
     */
    public static ArrayList<String> splitFrames(String dataSum) {
        ArrayList<String> frames = new ArrayList<String>();
        int index;
        if (dataSum.startsWith("8082")) {
            index = 8;
        } else if (dataSum.startsWith("8081")) {
            index = 6;
        } else {
            index = 4;
        }
        while (index + 4 <= dataSum.length()) {
            int len = Integer.parseInt(dataSum.substring(index + 2, index + 4), 16);
            int end = Math.min(index + 4 + len * 2, dataSum.length());
            frames.add(dataSum.substring(index + 4, end));
            index = end;
        }
        return frames;
    }

    /**
     * 设备编号为 ASCII 字符，去掉尾部补的 00 / FF
     */
    public static String formatDeviceNo(String hex) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i + 2 <= hex.length(); i += 2) {
            int c = Integer.parseInt(hex.substring(i, i + 2), 16);
            if (c == 0x00 || c == 0xFF) {
                break;
            }
            builder.append((char) c);
        }
        return builder.toString();
    }
}
