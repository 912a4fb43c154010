/*
 * Maps a type string to a concrete WxPayload, with one method for outgoing requests and one for
 * incoming responses. Both compare case-insensitively and return null for any type they do not
 * list. WxPacket turns that null into an empty hex string, so the frame carries no data bytes.
 */
package com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.frame.core;

import com.dalviza.blecardsdk.libaries.command_mode.protocol.wx.entity.WxCommand;
import com.dalviza.blecardsdk.libaries.command_mode.protocol.wx.entity.WxResponseType;
import com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.frame.payload.request.WxA0Request;
import com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.frame.payload.request.WxA1Request;
import com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.frame.payload.request.WxA2Request;
import com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.frame.payload.request.WxA3Request;
import com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.frame.payload.request.WxA4Request;
import com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.frame.payload.request.WxA5Request;
import com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.frame.payload.response.Wx0AResponse;
import com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.frame.payload.response.Wx1AResponse;
import com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.frame.payload.response.Wx2AResponse;
import com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.frame.payload.response.WxAltShortResponse;
import com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.frame.payload.response.WxExtendedResponse;
import com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.frame.payload.response.WxShortResponse;

public class WxPayloadFactory {

    /**
     * Chooses among the six request classes A0 to A5 by the command type and passes in the command
     * itself, from which the request builds its hex. "a3" picks WxA3Request, while "B0" falls
     * through to null.
     */
    public static WxPayload create(WxCommand source) {
        String type = source.getType();
        if ("A0".equalsIgnoreCase(type)) {
            return new WxA0Request(source);
        } else if ("A1".equalsIgnoreCase(type)) {
            return new WxA1Request(source);
        } else if ("A2".equalsIgnoreCase(type)) {
            return new WxA2Request(source);
        } else if ("A3".equalsIgnoreCase(type)) {
            return new WxA3Request(source);
        } else if ("A4".equalsIgnoreCase(type)) {
            return new WxA4Request(source);
        } else if ("A5".equalsIgnoreCase(type)) {
            return new WxA5Request(source);
        }
        return null;
    }

    /**
     * type is the packet head and payload is the hex after it; the six WxResponseType constants
     * pick the parser. Only the 1A parser also receives the type, because its CRC8 check covers
     * the head byte as well as the payload.
     */
    public static WxPayload createFromType(String payload,String type){
        if (WxResponseType.TYPE_0A.equalsIgnoreCase(type)) {
            return new Wx0AResponse(payload);
        } else if ( WxResponseType.TYPE_1A.equalsIgnoreCase(type)) {
            return new Wx1AResponse(type,payload);
        } else if (WxResponseType.TYPE_2A.equalsIgnoreCase(type)) {
            return new Wx2AResponse(payload);
        } else if (WxResponseType.TYPE_SHORT.equalsIgnoreCase(type)) {
            return new WxShortResponse(payload);
        } else if (WxResponseType.TYPE_ALT_SHORT.equalsIgnoreCase(type)) {
            return new WxAltShortResponse(payload);
        } else if (WxResponseType.TYPE_EXTENDED.equalsIgnoreCase(type)) {
            return new WxExtendedResponse(payload);
        }
        return  null;
    }
}
