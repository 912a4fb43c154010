/*
 * Holds device-reported transfer parameters behind getters. Nothing in this class assigns the
 * fields, so each getter returns 0 here, the value meaning unset.
 */
package com.aldaria.gd.hcb.etcble.a;

/**
 * 设备上报的收发参数：大包长度、包偏移（收发模式）、使能标志、设备类型（非0时应答数据带 81 长度头）；0 表示未设置
 */
public class BleReceiveState {
    private int largePackLength;
    private int packOffset;
    private int enableFlag;
    private int type;

    public int getLargePackLength() {
        return largePackLength;
    }

    public int getPackOffset() {
        return packOffset;
    }

    public int getEnableFlag() {
        return enableFlag;
    }

    public int getType() {
        return type;
    }
}
