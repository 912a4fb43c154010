package com.aldaria.lw.etc.handler;

/**
 * 命令长度字节转换缓存
 */

public class LengthBuffer {

    /**
     * 数据
     */
    public byte[] data = new byte[2];
}
