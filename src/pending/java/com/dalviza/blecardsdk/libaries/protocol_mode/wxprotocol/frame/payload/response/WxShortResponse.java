/*
 * Parses a payload of a type byte, a subtype byte and an index byte, followed by data running to
 * the end of the string, with no check byte. isSuccess keeps the base default of true.
 */
package com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.frame.payload.response;

import com.dalviza.blecardsdk.libaries.ble.log.BleLog;
import com.dalviza.blecardsdk.libaries.protocol_mode.common.HexUtils;
import com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.frame.core.WxPayload;

public class WxShortResponse extends WxPayload {
    private int typeValue = 1;
    private String subType = "";
    private int index = 0;
    private String data = "";

    public WxShortResponse(String payload) {
        super(payload);
        // Input under six chars is logged and leaves index 0 and data empty.
        if(payload == null || payload.length() < 6) {
            BleLog.log("Wx24_0AServiceFrame_DataFrame_Data", "响应报文不全  报文："+payload);
            return;
        }

        typeValue = HexUtils.parseHex(payload.substring(0, 2));
        subType = payload.substring(2, 4);
        index = HexUtils.parseHex(payload.substring(4, 6));
        // For "000105AABB" the index is 5 and data is "AABB".
        data = payload.substring(6);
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
