/*
 * Splits a received 42-protocol hex string into a Double3Frame: one byte each of start tag,
 * control and length, then length data bytes and one BCC byte. Example: length "05" takes data
 * from characters 6 to 16 and the BCC from 16 to 18. Shorter input throws
 * StringIndexOutOfBoundsException.
 */
package jl.obu.com.obu.BleSDKLib.blemodule.protocol.pure42;

import jl.obu.com.obu.BaseTool.common.basetool.HexCodec;
import jl.obu.com.obu.BaseTool.common.basetool.LogUtil;

public class FrameParser {

	public static Double3Frame parse(String data) {
		Double3Frame pf = new Double3Frame();
		// 字节长度数组，其中0为开始标志，1为控制位，2为长度
		Integer[] byteLen = new Integer[]{1, 1, 1};
		String[] temp = HexCodec.splitHexByWidths(data, byteLen);
		pf.setStartTag(temp[0]);
		pf.setControl(temp[1]);
		pf.setLength(HexCodec.parseHexInt(temp[2]));
		// 数据域起始位置，跳过开始标志、控制位和长度（各2个字符）
		int startCompareIndex = 6;
		pf.setData(data.substring(startCompareIndex, startCompareIndex + pf.getLength() * 2));
		pf.setBcc(data.substring(startCompareIndex + pf.getLength() * 2, startCompareIndex + pf.getLength() * 2 + 2));
		LogUtil.debug("createFrame :" + data);
		return pf;

	}


}
