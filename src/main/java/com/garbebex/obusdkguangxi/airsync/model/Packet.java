/*
 * Mutable holder for one airsync frame. Header fields are kept as hex strings, except seqNo, and
 * the body is a protobuf Message. toString assembles the wire frame in header order.
 * PacketCodec.encode sets length before calling toString, and decode fills each header field from
 * received bytes.
 */
package com.garbebex.obusdkguangxi.airsync.model;

import com.google.protobuf.Message;
import com.garbebex.obusdkguangxi.util.HexUtil;

/**
 * airsync协议的数据包定义
 * 
 * 
 *         结构: FLAG|VERSION|LENGTH|CMD|SEQNO|MESSAGE<br>
 *         FLAG 默认为FE<br>
 *         VERSION 版本号, 默认为01<br>
 *         LENGTH 整个packet的长度，包括消息头和消息体 |0000 0008|<br>
 *         CMD 标识各个不同的proto包, 参见CommandIds.java 和proto文件<br>
 *         SEQNO 包序号<br>
 *         MESSAGE 协议消息体
 */
public class Packet {

	private String flag;

	private String version;

	private String length;

	private String cmd;

	private int seqNo;

	private Message message;

	public Packet() {
		super();
		this.flag = "FE";
		this.version = "01";
	}

	// FLAG|VERSION|LENGTH|CMD|SEQNO|MESSAGE
	@Override
	public String toString() {
		// Example: seqNo 5 becomes "0005"; values above 0xFFFF give more than 4 digits, since
		// nothing truncates them.
		String seqNoStr = Integer.toHexString(seqNo).toUpperCase();
		while (seqNoStr.length() < 4) {
			seqNoStr = "0" + seqNoStr;
		}
		// Message must be set before this call, and so must length, or the text "null" is
		// concatenated into the frame.
		return this.flag + this.version + this.length + this.cmd + seqNoStr + HexUtil.toHex(message.toByteArray());
	}

	public void setMessage(Message msg) {
		this.message = msg;
	}

	public Message getMessage() {
		return message;
	}

	public void setFlag(String flag2) {
		this.flag = flag2;

	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setLength(String length) {
		this.length = length;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public void setSeqNo(int seqNo) {
		this.seqNo = seqNo;
	}

	public String getFlag() {
		return this.flag;
	}

	public String getVersion() {
		return this.version;
	}

	public String getLength() {
		return this.length;
	}

	public String getCmd() {
		return this.cmd;
	}
}
