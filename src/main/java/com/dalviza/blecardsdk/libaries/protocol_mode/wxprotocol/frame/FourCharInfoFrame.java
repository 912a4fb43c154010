/*
 * Cuts a response after its fourth character. Characters 0–2 and 2–4 go through
 * HexEncoder.hexToInt into kind and subKind, and the unparsed remainder is stored as body for
 * getBody. No TLV decoding happens here, so getItems gives back only the inherited items.
 */
package com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.frame;

import com.dalviza.blecardsdk.libaries.utils.Logger;
import com.dalviza.blecardsdk.libaries.protocol_mode.codec.HexEncoder;
import com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.frame.core.CommandPayload;

import java.util.List;

public class FourCharInfoFrame extends CommandPayload {
    private int kind, subKind;
    private String  body;

    public FourCharInfoFrame(String text) {
        super(text);
        kind = 1;
        subKind = 0;
        body = "";
        // Exactly four characters passes this check and leaves body empty. Null or shorter text
        // keeps kind 1 and subKind 0 and logs the text.
        if (text != null && text.length() >= 4 ) {
            kind = HexEncoder.hexToInt(text.substring(0, 2));
            subKind = HexEncoder.hexToInt(text.substring(2, 4));
            body = text.substring(4);
        } else {
            Logger.d("Wx33_B8ServiceFrame_DataFrame_Data", "响应报文不全  报文：" + text);
        }
    }

    @Override
    public String getBody() {
        return body;
    }

    @Override
    public List<String> getItems() {
        return items;
    }

    @Override
    public String getText() {
        return text;
    }
}
