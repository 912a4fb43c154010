/*
 * Breaks a response of at least eight characters into four fields with
 * HexEncoder.splitByLengths(text, 1, 1, 1, 1). The first three become kind, index and count
 * through HexEncoder.hexToInt, and the fourth is kept as value, which getBody returns. getItems
 * returns the inherited items, which this class leaves untouched.
 */
package com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.frame;

import com.dalviza.blecardsdk.libaries.utils.Logger;
import com.dalviza.blecardsdk.libaries.protocol_mode.codec.HexEncoder;
import com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.frame.core.CommandPayload;

import java.util.List;

public class SixteenCharSplitFrame extends CommandPayload {
    private int  kind, index, count;
    private String label, value;

    public SixteenCharSplitFrame(String text) {
        super(text);
        kind = 1;
        label = "";
        index = 0;
        count = 0;
        value = "";
        // Null or shorter text keeps kind 1, index and count 0 and value empty, and logs the text.
        if (text != null && text.length() >= 8 ) {
            String[] fields = HexEncoder.splitByLengths(text, 1, 1, 1, 1);
            kind = HexEncoder.hexToInt(fields[0]);
            index = HexEncoder.hexToInt(fields[1]);
            count = HexEncoder.hexToInt(fields[2]);
            value = fields[3];
        } else {
            Logger.d("Wx33_0AServiceFrame_DataFrame_Data", "响应报文不全  报文：" + text);
        }
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public List<String> getItems() {
        return items;
    }

    @Override
    public String getBody() {
        return value;
    }
}
