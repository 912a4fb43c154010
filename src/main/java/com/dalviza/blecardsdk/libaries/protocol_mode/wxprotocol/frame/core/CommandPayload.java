/*
 * Base class for response frame payloads, holding the raw text and the parsed items. Subclasses
 * supply the getters and may override isRaw.
 */
package com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.frame.core;

import java.util.ArrayList;
import java.util.List;

/**
 * 响应数据帧的载荷：原始报文 text，解析出的条目 items（默认为空列表）
 */
public abstract class CommandPayload {
    protected String text;
    protected List<String> items;

    /**
     * This constructor leaves both text and items null. Only the text constructor creates the
     * empty items list.
     */
    public CommandPayload() {
    }

    public CommandPayload(String text) {
        this.text = text;
        this.items = new ArrayList<>();
    }

    public abstract String getText();

    public abstract List<String> getItems();

    public abstract String getBody();

    /**
     * 是否为未解析的原始报文
     */
    public boolean isRaw() {
        return false;
    }
}
