/*
 * Reads a response of at least eight characters by splitting it with
 * HexEncoder.splitByLengths(text, 1, 1). The first field is turned into kind by
 * HexEncoder.hexToInt, and the second is kept as value, which getBody returns. This class never
 * assigns items, so getItems returns what CommandPayload holds.
 */
package com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.frame;

import com.dalviza.blecardsdk.libaries.utils.Logger;
import com.dalviza.blecardsdk.libaries.protocol_mode.codec.HexEncoder;
import com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.frame.core.CommandPayload;

import java.util.List;

public class EightCharValueFrame extends CommandPayload {
    private int  kind, index;
    private String  value;

    public EightCharValueFrame(String text) {
        super(text);
        kind = 1;
        index = 0;
        value = "";
        // The length check guards the split. Below eight characters, kind stays 1, value stays
        // empty and the text is logged.
        if (text != null && text.length() >= 8 ) {
            String[] fields = HexEncoder.splitByLengths(text, 1, 1);
            kind = HexEncoder.hexToInt(fields[0]);
            value = fields[1];
        } else {
            Logger.d("Wx33_BD_04ServiceFrame_DataFrame_Data", "响应报文不全  报文：" + text);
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
