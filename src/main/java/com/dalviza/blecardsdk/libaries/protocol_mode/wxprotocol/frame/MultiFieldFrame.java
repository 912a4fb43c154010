/*
 * Parses a response of at least four characters. HexEncoder.splitByLengths(text, 1, 1) yields two
 * fields that HexEncoder.hexToInt turns into kind and index. body is cut separately from character
 * 4 onward and returned by getBody. The other private fields only receive the defaults set in the
 * constructor, and getItems returns the inherited items.
 */
package com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.frame;

import com.dalviza.blecardsdk.libaries.utils.Logger;
import com.dalviza.blecardsdk.libaries.protocol_mode.codec.HexEncoder;
import com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.frame.core.CommandPayload;

import java.util.List;

public class MultiFieldFrame extends CommandPayload {
    private int kind,  index, flag,  count, size,  level ;
    private String  label,  tag, code, name, body;

    public MultiFieldFrame(String text) {
        super(text);
        kind = 1;
        index = 0;
        flag = 0;
        tag = "";
        count = 0;
        label = "";
        size = 0;
        name = "";
        level = 0 ;
        code = "";
        body = "";
        // Null or shorter text leaves every field at its default, so getBody returns an empty
        // string and kind stays 1.
        if (text != null && text.length() >= 4 ) {
            String[] fields = HexEncoder.splitByLengths(text, 1, 1);
            kind = HexEncoder.hexToInt(fields[0]);
            index = HexEncoder.hexToInt(fields[1]);
            // body is cut by position, not taken from the split result, so it always starts at
            // character 4 whatever widths splitByLengths applied.
            body = text.substring(4);
        } else {
            Logger.d("Wx33_BAServiceFrame_DataFrame_Data", "响应报文不全  报文：" + text);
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
        return body;
    }
}
