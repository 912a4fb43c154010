/*
 * Wraps a string without parsing it. getBody and getText both return the stored text, getItems
 * returns null, and isRaw reports true.
 */
package com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.frame;

import com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.frame.core.CommandPayload;

import java.util.List;

public class RawTextFrame extends CommandPayload {
    public RawTextFrame(String text) {
        // Assigns text directly. Java first runs CommandPayload's no-argument constructor
        // implicitly.
        this.text = text;
    }

    @Override
    public String getBody() {
        return text;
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
    public boolean isRaw() {
        return true;
    }
}
