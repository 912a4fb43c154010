/*
 * Turns a response string into header numbers and TLV items. The first eight characters split
 * 2/2/4 into kind, subKind and index through HexEncoder.hexToInt. The tail becomes rawBody, and
 * BaseCardService.decodeTlv(rawBody) fills the inherited items. getBody decodes the tail a second
 * time and hands back its first item.
 */
package com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.frame;

import com.dalviza.blecardsdk.libaries.utils.Logger;
import com.dalviza.blecardsdk.libaries.protocol_mode.codec.HexEncoder;
import com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.frame.core.CommandPayload;
import com.dalviza.blecardsdk.libaries.card_service.command.BaseCardService;

import java.util.List;

public class EightCharSplitListFrame extends CommandPayload {
    private int  kind, subKind, index;
    private String rawBody;

    public EightCharSplitListFrame(String text) {
        super(text);
        kind = 1;
        subKind = 0;
        index = 0;
        rawBody = "";
        // Example: for "0102000A…", "01" goes to kind, "02" to subKind, "000A" to index and the
        // rest to rawBody. Shorter or null input only logs and keeps the defaults.
        if (text != null && text.length() >= 8 ) {
            kind = HexEncoder.hexToInt(text.substring(0, 2));
            subKind = HexEncoder.hexToInt(text.substring(2, 4));
            index = HexEncoder.hexToInt(text.substring(4, 8));
            rawBody = text.substring(8);
            this.items = BaseCardService.decodeTlv(rawBody);
        } else {
            Logger.d("Wx33_B4ServiceFrame_DataFrame_Data", "响应报文不全  报文：" + text);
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
        // Depends on rawBody rather than items, so it reflects the constructor's parse, not later
        // changes to the list.
        return BaseCardService.decodeTlv(rawBody).get(0);
    }
}
