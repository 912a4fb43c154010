/*
 * Builds and parses the 24H-headed frame that wraps a WxPacket: a crypt flag byte, an index byte,
 * a payload length byte, the packet hex, then a one-byte checksum. Outgoing frames start from a
 * WxCommand and are serialised by toHex, which also refreshes the tail. Incoming strings are cut
 * at fixed offsets in the string constructor. The checksum covers everything after the head and
 * before the tail, and verify recomputes it over the same span to compare with the stored tail.
 */
package com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.frame.core;

import com.dalviza.blecardsdk.libaries.command_mode.protocol.wx.entity.WxCommand;
import com.dalviza.blecardsdk.libaries.protocol_mode.common.BaseFrame;
import com.dalviza.blecardsdk.libaries.protocol_mode.common.HexUtils;

/**
 * 微信帧结构
 * |-----帧头(1 Bytes)---|  默认 24H
 * |-----加密标志(1 Bytes)---|
 * |-----包索引(1 Bytes)----|
 * |-----负载数据长度(1 Bytes)---|
 * |-----负载数据(xx Bytes)-------|
 * |-----校验码(1 Bytes)----|
 */
public class WxFrame extends BaseFrame {
    private String head = "24";
    private int cryptFlag = 0;
    private int index = 1;
    private int dataLength;
    private WxPacket packet;
    private String tail;

    private WxCommand source;

    /**
     * Keeps the defaults head 24, crypt flag 0 and index 1. The tail stays null until toHex runs,
     * so verify on such a frame returns false before then.
     */
    public WxFrame(WxCommand source) {
        this.source = source;
        setPacket(WxPacketFactory.create(source));
    }

    public WxFrame(String frame) {
        // Spaces are stripped so spaced and compact input give the same offsets. The head is chars
        // 0–2, the flag 2–4, the index 4–6 and the length 6–8. The packet runs from char 8 up to
        // the last byte, and the tail is the last two chars.
        frame = frame.replaceAll(" ","");
        setHead(frame.substring(0,2));
        setCryptFlag(HexUtils.parseHex(frame.substring(2,4)));
        setIndex(HexUtils.parseHex(frame.substring(4,6)));
        // The parsed length byte is overwritten once setPacket below recomputes the length from
        // the packet's own hex.
        setDataLength(HexUtils.parseHex(frame.substring(6,8)));

        // 加密标志大于 0 时负载不解析报头
        if (cryptFlag > 0) {
            // Both branches cut the packet between char 8 and the last two chars. With flag 0, the
            // packet's first byte chooses the payload class through WxPayloadFactory.
            setPacket(new WxPacket(frame.substring(8, frame.length() -2), false));
        } else {
            setPacket(new WxPacket(frame.substring(8, frame.length() -2)));
        }

        setTail(frame.substring(frame.length() - 2, frame.length()));
    }

    public void setHead(String head) {
        this.head = head;
    }

    public int getCryptFlag() {
        return cryptFlag;
    }

    public void setCryptFlag(int cryptFlag) {
        this.cryptFlag = cryptFlag;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setDataLength(int dataLength) {
        this.dataLength = dataLength;
    }

    public WxPacket getPacket() {
        return packet;
    }

    public void setPacket(WxPacket packet) {
        this.packet = packet;
        // Two hex chars make one byte, so a packet of "A01122" gives dataLength 3.
        setDataLength(packet.toHex().length() / 2);
    }

    public String getTail() {
        return tail;
    }

    public void setTail(String tail) {
        this.tail = tail;
    }

    @Override
    public String toHex() {
        String frame = "";
        frame += HexUtils.toHex(getCryptFlag());
        frame += HexUtils.toHex(getIndex());
        // The length is recomputed from the packet rather than read from dataLength, so the output
        // follows any later change to the packet.
        frame += HexUtils.toHex(packet.toHex().length() / 2);
        frame += getPacket().toHex();
        // Setting the tail is a side effect that getTail and verify depend on for frames built
        // from a command.
        setTail(HexUtils.checksum(frame));
        return head + frame + getTail();
    }

    public boolean verify() {
        String frame = "";
        frame += HexUtils.toHex(getCryptFlag());
        frame += HexUtils.toHex(getIndex());
        String packet = getPacket().toHex();
        frame += HexUtils.toHex(packet.length() / 2);
        frame += packet;

        String tail = HexUtils.checksum(frame);
        return tail.equalsIgnoreCase(getTail());
    }

    /**
     * True only when index exceeds cryptFlag plus one. With flag 0, index 2 gives true and index 1
     * gives false.
     */
    public boolean hasMore() {
        return (getCryptFlag() + 1 ) < getIndex();
    }
}
