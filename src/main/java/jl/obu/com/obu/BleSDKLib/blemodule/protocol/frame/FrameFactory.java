/*
 * Parses a received hex string into a DataFrame by fixed field widths, with a two-byte length
 * field in the CHONG_QING region and a one-byte field elsewhere; setControl also derives the flag
 * and index.
 */
package jl.obu.com.obu.BleSDKLib.blemodule.protocol.frame;

import jl.obu.com.obu.BaseTool.common.basetool.HexCodec;
import jl.obu.com.obu.BaseTool.common.basetool.LogUtil;
import jl.obu.com.obu.BleSDKLib.blemodule.sdk.region.RegionConfig;

/**
 * 数据帧生成工厂
 */
public class FrameFactory {

    private static String tag = "Pure50FrameFactory";

    /**
     * 将从通道监控到的数据，创建成有效的数据帧{@link DataFrame}。
     * 使用时候要监控通道是否有数据，数据有效的话再创建。
     */
    public static DataFrame parseFrame(String data) {
        DataFrame frame = new DataFrame();
        if("CHONG_QING".equals(RegionConfig.region)){
            // Widths of 1, 2 and 2 bytes give start, control and length, so data begins at
            // character 10. With a length of 3, the data is characters 10 to 16 and the checksum
            // 16 to 18; shorter text throws from substring.
            String[] split3 = HexCodec.splitHexByWidths(data, 1, 2, 2);
            frame.setStart(split3[0]);
            frame.setControl(split3[1]);
            //第三个由两个字节组成
            frame.setLength(HexCodec.parseHexInt(split3[2]));
            frame.setData(data.substring(10, frame.getLength() * 2 + 10));
            frame.setChecksum(data.substring(10 + frame.getLength() * 2, 10 + frame.getLength() * 2 + 2));

            LogUtil.debug("createFrame :" + frame.toString());
        }else {
            // With a one-byte length field, the header is 4 bytes and the data starts at character
            // 8 instead.
            String[] split2 = HexCodec.splitHexByWidths(data, 1, 2, 1);
            frame.setStart(split2[0]);
            frame.setControl(split2[1]);
            frame.setLength(HexCodec.parseHexInt(split2[2]));
            frame.setData(data.substring(8, frame.getLength() * 2 + 8));
            frame.setChecksum(data.substring(8 + frame.getLength() * 2, 8 + frame.getLength() * 2 + 2));

            LogUtil.debug("createFrame :" + frame.toString());
        }

        return frame;
    }
}
