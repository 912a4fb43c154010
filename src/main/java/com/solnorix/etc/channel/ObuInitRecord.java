/*
 * Serializes its public fields into one byte record of at least 59 bytes. Callers set the fields
 * directly and then call toBytes. The order is plate, issuer, version, flag, amounts, expiry,
 * status and OBU id.
 */
package com.solnorix.etc.channel;

import com.synevik.util.BytesBuffer;
import com.synevik.util.SimpleUtils;

import java.io.UnsupportedEncodingException;

/**
 * 记录obu初始化所需的各项信息，并按59字节格式输出
 */
public class ObuInitRecord {

	public String plateNumber = "";
	public String issuerId = "0001";
	public String contractVersion = "0b";
	public byte flag = 0x00;
	public int balance = 0;
	public int deposit = 0;
	public int credit = 0;
	public int tradeLimit = 0;
	public int tradeTotal = 0;
	public int expireDate = 0;
	public int status = 0x00;
	public String obuId = "";

	public String vehicleNo = "";
	public String remark = "";


	public byte[] toBytes() {
		BytesBuffer buf = new BytesBuffer();
		try {
			//plate number
			buf.append(padBytes(plateNumber.getBytes("GBK"), 12));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Pads the field itself, so issuerId stays padded after the call: "1" becomes "0001",
		// which gives 2 bytes.
		if (issuerId != null && issuerId.length() < 4) {
			while (issuerId.length() < 4) {
				//左补0至4位
				issuerId = "0" + issuerId;
			}
		}
		//issuerId
		buf.append(padBytes(SimpleUtils.hex2bytes(issuerId), 2));
		//contractVersion
		buf.append(SimpleUtils.hex2bytes(contractVersion));
		//标识
		buf.append(flag);
		//余额
		buf.append(intToHexBytes(balance, 4));
		//当前卡押金
		buf.append(intToHexBytes(deposit, 4));
		//信用额度
		buf.append(intToHexBytes(credit, 4));
		//圈存交易限额
		buf.append(intToHexBytes(tradeLimit, 6));
		//累计圈存交易额
		buf.append(intToHexBytes(tradeTotal, 6));
		//卡有效期
		if (expireDate <= 0) {
			// A zero or negative expiry is written as three 0xff bytes, the same width that size 6
			// gives a set date.
			buf.append(new byte[]{(byte) 0xff, (byte) 0xff, (byte) 0xff});
		} else {
			buf.append(intToHexBytes(expireDate, 6));
		}
		//状态
		buf.append((byte) status);
		//obuId
		buf.append(padBytes(obuId.getBytes(), 17));

		// With the default contractVersion the fields total 49 bytes, so 10 bytes of 0xff follow.
		// Longer output is not cut.
		while (buf.length() < 59) {
			buf.append((byte) 0xff);
		}
		return buf.getValue();
	}

	/**
	 * size counts hex digits, so 4 gives 2 bytes. Longer hex keeps only its last size digits:
	 * 0000012c at size 4 becomes 012c.
	 */
	private byte[] intToHexBytes(int value, int size) {
		StringBuilder hex = new StringBuilder(SimpleUtils.bytes2hex(SimpleUtils.htonl(value)));

		if (hex.length() < size) {
			while (hex.length() < size) {
				hex.insert(0, "0");
			}
		} else if (hex.length() > size) {
			hex = new StringBuilder(hex.substring(hex.length() - size));
		}
		return SimpleUtils.hex2bytes(hex.toString());
	}

	/**
	 * Zero-pads short input up to size and keeps only the first size bytes of longer input.
	 */
	public byte[] padBytes(byte[] src, int size) {
		BytesBuffer buff = new BytesBuffer(src);
		while (buff.length() < size) {
			buff.append((byte) 0);
		}
		return buff.getValueN(0, size);
	}
}
