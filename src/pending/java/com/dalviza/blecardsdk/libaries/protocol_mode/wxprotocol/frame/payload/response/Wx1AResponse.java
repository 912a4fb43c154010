/*
 * Parses a 1A response payload. Success is decided by computing a CRC8 over the packet type plus
 * the payload minus its final byte, then comparing it with that final byte.
 */
package com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.frame.payload.response;

import com.dalviza.blecardsdk.libaries.ble.log.BleLog;
import com.dalviza.blecardsdk.libaries.card_service.util.Crc8;
import com.dalviza.blecardsdk.libaries.utils.Logger;
import com.dalviza.blecardsdk.libaries.protocol_mode.common.HexUtils;
import com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.frame.core.WxPayload;

// 1A 响应以 crc8 校验值结尾
public class Wx1AResponse extends WxPayload {
    private int typeValue = 1;
    private String subType = "";
    private int index = 0;
    private String data = "";
    private String checkCode;

    public Wx1AResponse(String payload) {
        super(payload);

        // Below eight chars the fields keep their defaults, so data stays empty and isSuccess
        // returns false.
        if(payload == null || payload.length() < 8) {
            BleLog.log("Wx24_0AServiceFrame_DataFrame_Data", "响应报文不全  报文："+payload);
            return;
        }

        typeValue = HexUtils.parseHex(payload.substring(0, 2));
        // Fields are read only when the first byte is 0. Any other value leaves data empty and the
        // response unsuccessful.
        if (typeValue == 0) {
            subType = payload.substring(2, 4);
            index = HexUtils.parseHex(payload.substring(4, 6));
            data = payload.substring(6, payload.length() - 2);
            checkCode = payload.substring(payload.length() - 2);
        }
    }

    /**
     * The factory calls this form, so type holds the packet head instead of the first payload byte
     * the base constructor stored.
     */
    public  Wx1AResponse(String type,String payload) {
        this(payload);
        this.type = type;
    }

    @Override
    public boolean isSuccess() {
        if (!data.isEmpty()) {
            // With type "1A" and payload "000102AABBCC", src is "1A000102AABB", and its CRC8 must
            // equal "CC".
            String src = type + payload.substring(0,payload.length() - 2);
            if (checkCode != null && !checkCode.isEmpty()) {
                String crc8 = Crc8.calculate(src);
                if (checkCode.equalsIgnoreCase(crc8)) {
                    return true;
                }
            }
        }

        Logger.debug(this,"微信24协议 1A指令 复位 操作响应 CRC8校验不通过 ");
        return  false;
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
