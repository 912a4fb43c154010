/*
 * Parses a received hex string into a Double3Frame. The first four bytes are header, serial,
 * control and length, the next length bytes are data, and one more byte is the check byte.
 */
package jl.obu.com.obu.BleSDKLib.blemodule.protocol.pure33;

import jl.obu.com.obu.BaseTool.common.basetool.HexCodec;
import jl.obu.com.obu.BaseTool.common.basetool.LogUtil;

/**
 * 功能：解析双三协议数据帧
 */
public class FrameParser {

    public static Double3Frame parse(String str) {
        Double3Frame double3Frame = new Double3Frame();

        Integer[] integers = new Integer[]{1, 1, 1, 1};
        String[] fieldsDetail  = HexCodec.splitHexByWidths(str,integers);

        double3Frame.setHeader(fieldsDetail[0]);
        double3Frame.setSerialNumber(fieldsDetail[1]);
        double3Frame.setControl(fieldsDetail[2]);
        double3Frame.setLength(HexCodec.parseHexInt(fieldsDetail[3]));

        // With length 3, data is characters 8–13 and the BCC is 14–15. A shorter input throws from
        // substring.
        double3Frame.setData(str.substring(8, 8 + double3Frame.getLength() * 2));
        double3Frame.setBcc(str.substring(8 + (double3Frame.getLength() * 2), 8 + (double3Frame.getLength() * 2) + 2));

        LogUtil.debug("createFrame :" + double3Frame.toString());
        return double3Frame;
    }


}
