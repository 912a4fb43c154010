/*
 * Plain holder for four integer protocol settings: a large-packet length, a protocol type, and TLV
 * and TPDU flags.
 */
package com.aldaria.lw.etc.a;

/**
    *  协议类型描述
 */
public class ProtocolBean {
	
	/** BLE大包发送的最大数据长度*/
	public int largePackLength;
	/** 协议类型 */
	public int protocolType;
    /** 是否使用TLV协议的封装 */
	public int tlvEnabled;
	/** 是否使用TPDU协议的封装 */
	public int tpduEnabled;
	@Override
	public String toString() {
		// Labels differ from the field names; for example, tlvEnabled prints as isTLV.
		return "ProtocolBean{" +
				"BleLargePackDataLen=" + largePackLength +
				", protocolType=" + protocolType +
				", isTLV=" + tlvEnabled +
				", isTPDU=" + tpduEnabled +
				'}';
	}
}
