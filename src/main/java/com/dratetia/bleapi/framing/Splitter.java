package com.dratetia.bleapi.framing;

import java.util.List;

/**
 * 将上层指令拆分成BLE可传输的chunk序列。
 */
public interface Splitter {
    /**
     * 拆分数据，返回按顺序发送的分包列表。
     */
    List<byte[]> split(byte[] input);
}
