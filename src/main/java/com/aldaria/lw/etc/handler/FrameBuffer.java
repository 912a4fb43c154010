package com.aldaria.lw.etc.handler;

/**
 * 处理数据缓存用
 */

public class FrameBuffer {

    /**
     * 数据
     */
    public byte[] data = new byte[1024];
}
