/*
 * Parses a response into kind and subKind from its first four characters, each through
 * HexEncoder.hexToInt. Everything after is kept as body for getBody. getItems returns null here
 * instead of the inherited list, so callers must use getBody for the content.
 */
package com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.frame;

import com.dalviza.blecardsdk.libaries.utils.Logger;
import com.dalviza.blecardsdk.libaries.protocol_mode.codec.HexEncoder;
import com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.frame.core.CommandPayload;

import java.util.List;

public class FourCharStatusFrame extends CommandPayload {
    private int kind, subKind;
    private String body;

    public FourCharStatusFrame(String text) {
        super(text);
        kind = 1;
        subKind = 0;
        body = "";
        // Four characters is the minimum, and for exactly four, body is empty. Null or shorter
        // text keeps kind 1 and subKind 0 and is logged.
        if (text != null && text.length() >= 4 ) {
            kind = HexEncoder.hexToInt(text.substring(0, 2));
            subKind = HexEncoder.hexToInt(text.substring(2, 4));
            body = text.substring(4);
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
        return null;
    }

    @Override
    public String getBody() {
        return body;
    }
}
