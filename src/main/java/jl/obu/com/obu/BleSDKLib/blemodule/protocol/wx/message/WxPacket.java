/*
 * Builds one WeChat-protocol frame as an uppercase hex string: the fixed fe01 header, then the
 * length, command and sequence fields, then the payload hex.
 */
package jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.message;

import jl.obu.com.obu.BaseTool.common.basetool.HexCodec;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.common.ProtocolBase;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.frame.WxProtocolSender;

public class WxPacket extends ProtocolBase {
    private String header = "fe";
    private String type = "01";
    private int length = 0;
    private int command = 0;
    private int sequence = 0;
    private String payload = "";

    public WxPacket(int command, String payload) {
        this.command = command;
        this.payload = payload;
        this.sequence = WxProtocolSender.sendCount;
        // Length counts payload bytes plus 8, so payload "0A0B" gives 2 + 8 = 10. The sequence is
        // taken from WxProtocolSender.sendCount at construction.
        setLength((payload.length() / 2) + 8);
    }

    public String toHexString() {
        String string = (this.header + this.type + HexCodec.intToHex(this.length, 2) +
                HexCodec.intToHex(this.command, 2) + HexCodec.intToHex(this.sequence, 2) + this.payload);
        return string.toUpperCase();
    }


    public void setLength(int length) {
        this.length = length;
    }
}
