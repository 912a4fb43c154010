/*
 * Mutable holder that pairs one received frame's hex text with its parse outcome and, on success,
 * the decoded packet. All three fields stay null until they are set.
 */
package jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.common;

import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.Packet;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.message2.EmbeddedMessage;

/**
 * One received AirSync frame: its hex text, the parsed packet (null when parsing failed) and the
 * parse result.
 */
public class ParsedFrame {
    private String rawHex;
    private Packet<EmbeddedMessage> packet;
    /**
     * Check this before getPacket, because a result other than SUCCESS comes with no usable
     * packet.
     */
    private Constants.PARSE_RESULT result;

    public String getRawHex() {
        return rawHex;
    }

    public void setRawHex(String rawHex) {
        this.rawHex = rawHex;
    }

    public Packet<EmbeddedMessage> getPacket() {
        return packet;
    }

    public void setPacket(Packet<EmbeddedMessage> packet) {
        this.packet = packet;
    }

    public Constants.PARSE_RESULT getResult() {
        return result;
    }

    public void setResult(Constants.PARSE_RESULT result) {
        this.result = result;
    }
}
