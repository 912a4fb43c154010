/*
 * Wraps payload hex that is left unparsed, used for frames whose crypt flag is set. Body and hex
 * are the input unchanged, and success is always true.
 */
package com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.frame.payload.response;

import com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.frame.core.WxPayload;

public class WxPlainPayload extends WxPayload {

    /**
     * Skips the base string constructor, so type stays null.
     */
    public WxPlainPayload(String response){
        this.payload = response;
    }

    @Override
    public String getBody() {
        return payload;
    }

    @Override
    public String toHex() {
        return payload;
    }

    @Override
    public boolean isSuccess() {
        return true;
    }
}
