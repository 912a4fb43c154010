package com.aldaria.gd.hcb.etcble.a;

/**
 * 设备上报的收发参数：大包长度、包偏移（收发模式）、使能标志；0 表示未设置
 */
public class BleReceiveState {
    private int largePackLength;
    private int packOffset;
    private int enableFlag;

    public int getLargePackLength() {
        return largePackLength;
    }

    public int getPackOffset() {
        return packOffset;
    }

    public int getEnableFlag() {
        return enableFlag;
    }
}
