/*
 * Base for request and response payloads. It holds the payload hex, serialises it unchanged and
 * reads a status from the last two bytes. Success is true unless a subclass overrides it.
 */
package com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.frame.core;

import com.dalviza.blecardsdk.libaries.command_mode.protocol.wx.entity.WxCommand;
import com.dalviza.blecardsdk.libaries.protocol_mode.common.HexEncodable;

/**
 *
 * 微信数据包结构
 * |--报头(1 Bytes)-|  表示数据包的类型
 * |--有效载荷-|
 */
public abstract class WxPayload implements HexEncodable {
    protected String type;
    protected String payload;
    protected WxCommand source;

    public WxPayload() {}

    public WxPayload(String payload) {
        this.payload = payload;
        // type is the first byte, or the whole string when it is shorter than two chars.
        type = payload.length() >= 2 ? payload.substring(0,2) : payload;
    }

    @Override
    public String toHex() {
        return payload;
    }

    public String getStatus() {
        // For "AA9000" this returns "9000"; it needs at least four chars.
        return payload.substring(payload.length() - 4);
    }

    public abstract String getBody();

    public boolean isSuccess() {
       return true;
    }
}
