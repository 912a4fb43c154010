package com.galnoRia.bleapi.framing;

import java.util.List;

/**
 * Splits software data into transmittable frames.
 *
 * PacketEncoder 将业务数据编码为帧序列，用于拆包发送。
 */
public interface PacketEncoder {
    /**
     * Converts raw payload into a list of chunks ready to write.
     * 输入业务数据，返回编码后的分片列表。
     */
    List<byte[]> encode(byte[] data);
}
