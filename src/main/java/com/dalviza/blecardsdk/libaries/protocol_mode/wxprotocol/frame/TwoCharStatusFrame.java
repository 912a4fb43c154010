/*
 * Reads only the first two characters of a response, turning them into kind with
 * HexEncoder.hexToInt. body is not assigned after its empty default. getBody returns it, and
 * getItems passes it to BaseCardService.decodeTlv on every call.
 */
package com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.frame;

import com.dalviza.blecardsdk.libaries.utils.Logger;
import com.dalviza.blecardsdk.libaries.protocol_mode.codec.HexEncoder;
import com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.frame.core.CommandPayload;
import com.dalviza.blecardsdk.libaries.card_service.command.BaseCardService;

import java.util.List;

public class TwoCharStatusFrame extends CommandPayload {
    private int kind;
    private String body;
    public TwoCharStatusFrame(String text) {
        super(text);
        kind = 1;
        body = "";
        // Two characters is enough. Null or one-character text keeps kind 1 and is logged.
        if (text != null && text.length() >= 2 ) {
            kind = HexEncoder.hexToInt(text.substring(0, 2));
        } else {
            Logger.d("Wx33_B5ServiceFrame_DataFrame_Data", "响应报文不全  报文：" + text);
        }
    }
    @Override
    public String getText() {
        return text;
    }

    @Override
    public List<String> getItems() {
        // Decodes on each call rather than caching, so every call does a fresh decode of body.
        return BaseCardService.decodeTlv(body);
    }

    @Override
    public String getBody() {
        return body;
    }
}
