/*
 * Pairs a frame header with a typed message body and renders both as one uppercase string; the
 * signature is stored separately and left out of that string.
 */
package jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model;

import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.frame.FrameHeader;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.message2.EmbeddedMessage;

public class Packet<T extends EmbeddedMessage> {
    private FrameHeader header;
    private T body;
    private String signature;

    public Packet(FrameHeader header, T body){
        this.header = header;
        this.body = body;
    }

    public T getBody() {
        return body;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    @Override
    public String toString() {
        // Each part is uppercased on its own, so a header command of "2a" comes out as "2A".
        return (header.toString().toUpperCase() + body.toString().toUpperCase());
    }
}
