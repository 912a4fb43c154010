/*
 * Parses a payload of type, subtype, index and length bytes followed by data. isSuccess keeps the
 * base default of true.
 */
package com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.frame.payload.response;

import com.dalviza.blecardsdk.libaries.ble.log.BleLog;
import com.dalviza.blecardsdk.libaries.protocol_mode.common.HexUtils;
import com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.frame.core.WxPayload;

public class WxExtendedResponse extends WxPayload {
    private int typeValue;
    private String subType = "";
    private int index;
    private int length = 0;
    private String data = "";

    public WxExtendedResponse(String payload) {
        super(payload);
        // Eight chars are needed to reach the length byte; shorter input is logged and data stays
        // empty.
        if(payload == null || payload.length() < 8) {
            BleLog.log("Wx24_0AServiceFrame_DataFrame_Data", "响应报文不全  报文："+payload);
            return;
        }

        typeValue = HexUtils.parseHex(payload.substring(0, 2));
        subType = payload.substring(2, 4);
        index = HexUtils.parseHex(payload.substring(4, 6));
        length = HexUtils.parseHex(payload.substring(6, 8));
        // data takes every char after the length byte, and the length value does not trim it.
        // "00010203AABBCC" gives length 3 and data "AABBCC".
        data = payload.substring(8);
    }

    @Override
    public String getBody() {
        return data;
    }

    @Override
    public String toHex() {
        return payload;
    }
}
