/*
 * Static, shared reassembly state: the partial frame, the buffered fragment bodies, and the first
 * fragment's type used by types 2 and 9 to detect the final piece.
 */
package com.a.c.ble;

import java.util.ArrayList;

public class PacketBuffer {
    // 正在拼接的数据帧
    public static byte[] frameBuffer;

    // 已接收的分包消息体
    public static ArrayList<byte[]> fragments = new ArrayList<>();

    // 第一个分包的消息类型
    public static int fragmentTotal = 0;
}
