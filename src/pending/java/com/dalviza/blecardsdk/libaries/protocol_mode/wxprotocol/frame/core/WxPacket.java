/*
 * Pairs a one-byte packet type head with a WxPayload and exposes that payload as a
 * CommandResponse. Outgoing packets take their head from the command type and a request payload
 * from WxPayloadFactory.create. Incoming hex has its first byte split off as the head, and the
 * rest goes to createFromType under that head.
 */
package com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.frame.core;

import com.dalviza.blecardsdk.libaries.command_mode.base.entitys.CommandResponse;
import com.dalviza.blecardsdk.libaries.command_mode.protocol.wx.entity.WxCommand;
import com.dalviza.blecardsdk.libaries.protocol_mode.common.HexEncodable;
import com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.frame.payload.response.WxPlainPayload;

import java.util.List;

/**
 * 微信数据包结构
 * |--报头(1 Bytes)-|  表示数据包的类型
 * |--载荷-|
 */
public class WxPacket  implements CommandResponse, HexEncodable {

    private String head;
    private WxPayload payload;
    private WxCommand source;

    public WxPacket(WxCommand source){
        this.source = source;
        head = source.getType();
        setPayload(WxPayloadFactory.create(source));
    }

    /**
     * For "0A000102AA9000CC" the head is "0A" and "000102AA9000CC" goes to the factory. An
     * unmapped head leaves the payload null.
     */
    public WxPacket(String response){
        setHead(response.substring(0,2));
        setPayload(WxPayloadFactory.createFromType(response.substring(2), getHead()));
    }

    /**
     * encripted 为 false 时不解析报头，载荷保留原始数据
     */
    public WxPacket(String response, boolean encripted) {
        // With encripted false the whole string is kept in a WxPlainPayload, so the head is empty
        // and toHex returns the input unchanged.
        if (encripted) {
            setHead(response.substring(0, 2));
            setPayload(WxPayloadFactory.createFromType(response.substring(2), getHead()));
        } else {
            setHead("");
            setPayload(new WxPlainPayload(response));
        }
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public WxPayload getPayload() {
        return payload;
    }

    public void setPayload(WxPayload payload) {
        this.payload = payload;
    }

    @Override
    public String toHex() {
        // A null payload, from a type the factory does not map, makes toHex return "" with no
        // head, and the enclosing frame then counts zero data bytes.
        if(getPayload() != null){
           return  head + getPayload().toHex();
        }
        return "";
    }
    /**
     * getBody, getRawResult and isSuccess dereference the payload, so they need a packet whose
     * type the factory mapped.
     */
    public String getBody() {
        return getPayload().getBody();
    }

    @Override
    public String getResult() {
        return getBody();
    }

    @Override
    public String getRawResult() {
        // The raw result is the payload hex without the packet head byte.
        return getPayload().toHex();
    }

    public boolean isSuccess() {
        return getPayload().isSuccess();
    }

    @Override
    public List<String> getResultList() {
        return null;
    }
}
