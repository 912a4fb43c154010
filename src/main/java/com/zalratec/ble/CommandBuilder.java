package com.zalratec.ble;

import java.util.ArrayList;

/**
 * 组装下发给设备的蓝牙帧：指令 → 0x33 分包（33 序号 包序 长度 数据 BCC）→ 微信 AirSync 推送包
 * （FE 01 长度 7531 序号 + RecvDataPush）→ 按 20 字节切分写入
 */
public class CommandBuilder {

    private static final int MAX_PACKET_DATA = 95;
    private static final int MAX_WRITE = 20;
    private static int packetSeq = 1;
    private static int airSyncSeq = 1;

    /**
     * 设备认证请求（0x2711）的回复：AuthResponse
     */
    public static ArrayList<byte[]> authResponseCommand() {
        return splitWrites(HexUtils.hexToBytes("FE0100184E2100010A06080012024F4B12063132" + "33313234"));
    }

    /**
     * 设备初始化请求（0x2713）的回复：InitResponse
     */
    public static ArrayList<byte[]> initResponseCommand() {
        return splitWrites(HexUtils.hexToBytes("FE0100164E2300020A06080012024F4B10001800" + "2000"));
    }

    /**
     * A5 类指令，如 C0 读设备编号、C3 复位
     */
    public static ArrayList<byte[]> simpleCommand(String cmd) {
        return buildFrames(String.format("A5%02X", cmd.length() / 2) + cmd);
    }

    /**
     * A2 初始化（握手）
     */
    public static ArrayList<byte[]> initCommand() {
        return buildFrames("A2");
    }

    /**
     * A3 用户卡指令，flag 为第2字节（true: 01，false: 00）
     */
    public static ArrayList<byte[]> cardCommand(boolean flag, String dataSum) {
        return buildFrames(wrap("A3", flag, dataSum));
    }

    /**
     * A8 ESAM 指令
     */
    public static ArrayList<byte[]> esamCommand(boolean flag, String dataSum) {
        return buildFrames(wrap("A8", flag, dataSum));
    }

    private static String wrap(String tag, boolean flag, String dataSum) {
        int len = dataSum.length() / 2;
        // 长度低位在前
        return tag + (flag ? "01" : "00") + String.format("%02X%02X", len & 0xFF, (len >> 8) & 0xFF) + dataSum;
    }

    private static ArrayList<byte[]> buildFrames(String commandHex) {
        byte[] data = HexUtils.hexToBytes(commandHex);
        int count = (data.length + MAX_PACKET_DATA - 1) / MAX_PACKET_DATA;
        ArrayList<byte[]> writes = new ArrayList<byte[]>();
        for (int i = 0; i < count; i++) {
            int offset = i * MAX_PACKET_DATA;
            int len = Math.min(MAX_PACKET_DATA, data.length - offset);
            byte[] packet = new byte[len + 5];
            packet[0] = 0x33;
            packet[1] = (byte) packetSeq;
            // 首包为 0x80 + 剩余包数，后续为剩余包数
            packet[2] = (byte) ((count - i - 1) + (i == 0 ? 0x80 : 0));
            packet[3] = (byte) len;
            System.arraycopy(data, offset, packet, 4, len);
            for (int j = 1; j < packet.length - 1; j++) {
                packet[packet.length - 1] ^= packet[j];
            }
            writes.addAll(splitWrites(airSyncPush(packet)));
        }
        packetSeq = packetSeq >= 15 ? 1 : packetSeq + 1;
        return writes;
    }

    /**
     * RecvDataPush：0A 00（BasePush）12 LL（数据）18 00（类型）
     */
    private static byte[] airSyncPush(byte[] packet) {
        int total = 8 + 4 + packet.length + 2;
        byte[] frame = new byte[total];
        frame[0] = (byte) 0xFE;
        frame[1] = 0x01;
        frame[2] = (byte) (total >> 8);
        frame[3] = (byte) total;
        frame[4] = 0x75;
        frame[5] = 0x31;
        frame[6] = (byte) (airSyncSeq >> 8);
        frame[7] = (byte) airSyncSeq;
        frame[8] = 0x0A;
        frame[9] = 0x00;
        frame[10] = 0x12;
        frame[11] = (byte) packet.length;
        System.arraycopy(packet, 0, frame, 12, packet.length);
        frame[total - 2] = 0x18;
        frame[total - 1] = 0x00;
        airSyncSeq = (airSyncSeq + 1) & 0xFFFF;
        return frame;
    }

    private static ArrayList<byte[]> splitWrites(byte[] frame) {
        ArrayList<byte[]> writes = new ArrayList<byte[]>();
        for (int offset = 0; offset < frame.length; offset += MAX_WRITE) {
            int len = Math.min(MAX_WRITE, frame.length - offset);
            byte[] write = new byte[len];
            System.arraycopy(frame, offset, write, 0, len);
            writes.add(write);
        }
        return writes;
    }
}
