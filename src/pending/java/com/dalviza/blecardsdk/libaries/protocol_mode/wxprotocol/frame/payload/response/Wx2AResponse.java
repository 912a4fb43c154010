/*
 * Parses a 2A response payload, reading fields only when the first byte is 0. After the type and
 * subtype bytes come index, count and flags bytes, a four-byte uid and then length-prefixed
 * fields.
 */
package com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.frame.payload.response;

import com.dalviza.blecardsdk.libaries.ble.log.BleLog;
import com.dalviza.blecardsdk.libaries.protocol_mode.common.HexUtils;
import com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.frame.core.WxPayload;

public class Wx2AResponse extends WxPayload {
    private int typeValue = 1;
    private String subType = "";
    private String body;
    private int keyLength = 0;
    private String key = "";
    private int valueLength = 0;
    private String extra = "";

    private int index;
    private int count;
    private int flags;
    private String uid;

    public Wx2AResponse(String payload) {
        super(payload);
        // Shorter input is logged and body stays null.
        if(payload == null || payload.length() < 6) {
            BleLog.log("Wx24_2AServiceFrame_DataFrame_Data", "响应报文不全  报文："+payload);
            return;
        }

        typeValue = HexUtils.parseHex(payload.substring(0, 2));
        if (typeValue == 0) {
            subType = payload.substring(2, 4);
            // body is everything after the subtype byte, including index, count, flags and uid.
            body = payload.substring(4);
            index = HexUtils.parseHex(payload.substring(4, 6));
            count = HexUtils.parseHex(payload.substring(6, 8));
            flags = HexUtils.parseHex(payload.substring(8, 10));
            uid = payload.substring(10, 18);
            keyLength = HexUtils.parseHex(payload.substring(18, 20));
            // keyLength counts bytes, so a keyLength of 2 spans chars 20 to 24, and the next
            // length byte sits at chars 24 to 26.
            key = payload.substring(20, 20 + 2 * keyLength);
            valueLength = HexUtils.parseHex(payload.substring(20 + 2 * keyLength, 22 + 2 * keyLength));
            key = payload.substring(22 + 2 * keyLength, 22 + 2 * keyLength + 2 * valueLength);
        }
    }

    @Override
    public String getBody() {
        return body;
    }

    @Override
    public String toHex() {
        return payload;
    }
}
