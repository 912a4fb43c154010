/*
 * Parses a 0A response payload laid out as a type byte, a subtype byte, an index byte, data, then
 * a one-byte check code. Success comes from the two status bytes just before that check code.
 */
package com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.frame.payload.response;

import com.dalviza.blecardsdk.libaries.ble.log.BleLog;
import com.dalviza.blecardsdk.libaries.protocol_mode.common.HexUtils;
import com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.frame.core.WxPayload;

public class Wx0AResponse extends WxPayload {
    private int typeValue = 1;
    private String subType = "";
    private int index = 0;
    private String data = "";
    private String checkCode;

    public Wx0AResponse(String payload) {
        super(payload);
        // Too-short input is logged and the defaults stay: empty data and a null check code.
        if(payload == null || payload.length() < 6) {
            BleLog.log("Wx24_0AServiceFrame_DataFrame_Data", "响应报文不全  报文："+payload);
            return;
        }

        this.typeValue = HexUtils.parseHex(payload.substring(0, 2));
        subType = payload.substring(2, 4);
        index = HexUtils.parseHex(payload.substring(4, 6));
        // data keeps the status bytes: "000102AA9000CC" gives data "AA9000" and check code "CC".
        data = payload.substring(6, payload.length()-2);
        checkCode = payload.substring(payload.length()-2);
    }

    @Override
    public String getStatus() {
        // Skips the final byte; in the example above, chars 8 to 12 yield "9000". Needs at least
        // six chars.
        return payload.substring(payload.length() - 6, payload.length() - 2);
    }

    @Override
    public boolean isSuccess() {
        // Success means status 9000, compared ignoring case.
        return getStatus().equalsIgnoreCase("9000");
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
