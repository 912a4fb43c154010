/*
 * Models one 42-protocol frame as hex text: start tag, serial, control byte, length, data and BCC.
 * Outgoing frames come from the data constructor, while FrameParser fills an empty instance from
 * received text through the setters. The control byte holds a first-frame flag in its top bit and
 * the count of frames still to follow in its lower bits. setControl decodes that byte into
 * firstFlag and remaining, and computeControl encodes those two fields back. buildSendFrame and
 * checkBcc use the same XOR checksum over control, length and data.
 */
package jl.obu.com.obu.BleSDKLib.blemodule.protocol.pure42;

import jl.obu.com.obu.BaseTool.common.basetool.HexCodec;
import jl.obu.com.obu.BaseTool.common.basetool.LogUtil;

public class Double3Frame {

	// 开始标志位
	private String startTag = "42";
	// 序列号
	private String serial;
	// 控制位
	private String control;
	// 数据域长度
	private int length;
	// 数据内容
	private String data;
	// 校验位
	private String bcc;
	// 首帧标志
	private int firstFlag = 1;
	// 剩余帧数
	private int remaining = 0;

	public Double3Frame() {
	}

	/**
	 * Used for outgoing frames. It takes one serial number from the shared counter and sets the
	 * length in bytes. An odd-length string rounds down, so a 5-character string gives length 2,
	 * and buildSendFrame then returns null.
	 */
	public Double3Frame(String data) {
		// 获取当前的序列号
		this.data = data;
		this.serial = HexCodec.intToHex(SequenceCounter.getInstance().getCount(), 1);
		// 递增序列号
		SequenceCounter.getInstance().advance();
		this.length = data.length() / 2;// 此处为数据长度
	}

	public void setStartTag(String startTag) {
		this.startTag = startTag;
	}

	public String getControl() {
		return control;
	}

	public void setControl(String control) {
		this.control = control;
		// Example: control "80" gives firstFlag 1 from the top bit and remaining 0 from the low
		// seven bits.
		this.setFirstFlag(Integer.parseInt(HexCodec.hexToBinary4(control.substring(0, 1)).substring(0, 1)));
		this.setRemaining(Integer.parseInt(HexCodec.hexByteToBinary8(control).substring(1), 2));
	}

	public String getBcc() {
		return bcc;
	}

	public void setBcc(String bcc) {
		this.bcc = bcc;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String toString() {
		control = computeControl();
		bcc = computeBcc();
		return "Double3Frame{ST='" + startTag + "', SN='" + serial + "', CTL='" + control + "', LEN=" + length + ", DATA='" + data + "', BCC='" + bcc + "'}";
	}

	/**
	 * 检查校验码
	 *
	 * @return 是否正确
	 */
	public boolean checkBcc() {
		// Uses the control exactly as received, not a recomputed one, and compares the result
		// case-insensitively with the received BCC.
		String res1 = "" + this.getControl();
		res1 += HexCodec.intToHex(this.getLength(), 1);
		res1 = HexCodec.xorChecksum(res1 + this.getData());
		String res2 = this.getBcc();
		LogUtil.debugWithTag("Pure50Frame", "yihuo1 = " + res1);
		LogUtil.debugWithTag("Pure50Frame", "yihuo2 = " + res2);
		if (res1.equalsIgnoreCase(res2)) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * 检查奇偶校验
	 *
	 * @return 是否正确
	 */
	public boolean checkParity() {
		if (this.buildSendFrame().length() % 2 == 0) {
			return true;
		} else {
			return false;
		}

	}

	public int getFirstFlag() {
		return firstFlag;
	}

	public void setFirstFlag(int firstFlag) {
		this.firstFlag = firstFlag;
	}

	public int getRemaining() {
		return remaining;
	}

	public void setRemaining(int remaining) {
		this.remaining = remaining;
	}

	public boolean isContinuation() {
		// False only for a control of exactly "80"; every other value, including "00", means more
		// frames follow.
		if (this.control.equalsIgnoreCase("80")) {
			return false;
		} else if (this.control.equalsIgnoreCase("00")) {
			return true;
		} else {
			return true;
		}
	}

	/**
	 * 获取要发送的帧：开始字节，控制位，长度，数据，校验
	 */
	public String buildSendFrame() {
		if (this.getLength() * 2 != this.getData().length()) {
			LogUtil.errorWithTag("Pure50Frame", "getSendFrame: bytelen != data.len" + "bytelen = " + this.getLength() + " " + "datalen = " + this.getData().length());
			return null;
		}

		// 重新生成BCC
		String bcc = computeBcc();
		return startTag + control + HexCodec.intToHex(getLength(), 1) + data + bcc;
	}

	/**
	 * 异或校验：控制位、长度和数据
	 */
	private String computeBcc() {
		String res1 = "" + computeControl();
		res1 += HexCodec.intToHex(this.getLength(), 1);
		return HexCodec.xorChecksum(res1 + this.getData());
	}

	private String computeControl() {
		String temp = HexCodec.byteToBinary8(this.getRemaining());
		control = HexCodec.intToPaddedHex(Integer.parseInt(getFirstFlag() + temp, 2));
		return control;
	}
}
