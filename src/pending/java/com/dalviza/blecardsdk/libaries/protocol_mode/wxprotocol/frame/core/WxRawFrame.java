/*
 * Builds a 24H frame directly from a WxRawCommand's flag, index and data hex, with no packet or
 * payload layer. The checksum covers the bytes between the head and the checksum, and toHex stores
 * it as a side effect.
 */
package com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.frame.core;

import com.dalviza.blecardsdk.libaries.command_mode.protocol.wx.entity.WxRawCommand;
import com.dalviza.blecardsdk.libaries.protocol_mode.common.BaseFrame;
import com.dalviza.blecardsdk.libaries.protocol_mode.common.HexUtils;

/**
 * 由原始指令直接组帧：24H + 标志 + 索引 + 数据长度 + 数据 + 校验码
 */
public class WxRawFrame extends BaseFrame {
    private WxRawCommand source;

    private String checksum;

    public WxRawFrame(WxRawCommand source){
        this.source = source;
    }

    @Override
    public String toHex() {
        String frame = "";

        frame += HexUtils.toHex(source.getCryptFlag());

        frame += HexUtils.toHex(source.getIndex());

        // Data length counts bytes at two hex chars each, so data "A01122" gives 3.
        frame += HexUtils.toHex(source.getData().length() / 2);
        frame += source.getData();

        setChecksum(HexUtils.checksum(frame));

        // getChecksum returns null until this method has run once.
        return "24" + frame + getChecksum();
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }
}
