/*
 * Cuts an assembled FE0155AA3324 frame hex string into a PureFrame by position: the length byte
 * sits just before hex char 14, and the payload and the two-character BCC follow it.
 */
package jl.obu.com.obu.BleSDKLib.blemodule.protocol.pure;

import jl.obu.com.obu.BaseTool.common.basetool.HexCodec;
import jl.obu.com.obu.BaseTool.common.basetool.LogUtil;

public class FrameParser {
    public static PureFrame parseFrame(String data) {
        PureFrame f = new PureFrame();
        String[] split = HexCodec.splitHexByWidths(data, 6, 1);
        String len = split[1];
        int length = HexCodec.parseHexInt(len);
        f.setLength(length);
        // Payload length 3 gives data at chars 14-20 and the BCC at chars 20-22; a string too
        // short for these positions makes substring throw.
        f.setData(data.substring(14, 14 + 2 * f.getLength()));
        String bcc = data.substring(14 + 2 * f.getLength(), 14 + 2 * f.getLength() + 2);
        f.setBcc(bcc);
        LogUtil.debug("createFrame :" + f.toString());
        return f;
    }
}
