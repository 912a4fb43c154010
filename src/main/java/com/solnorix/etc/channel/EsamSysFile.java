/*
 * Parses a fixed-layout byte record into fields and returns them as strings or bytes. Only the
 * byte-array constructor fills the fields. The no-arg constructor and a null array leave the
 * defaults in place. Dates and status are turned into hex text while parsing. issueId and
 * contactNo stay as raw bytes and are converted in their getters.
 */
package com.solnorix.etc.channel;

import com.synevik.util.BytesBuffer;
import com.synevik.util.SimpleUtils;

public class EsamSysFile {

	private byte[] issueId = new byte[8];
	/**
	 * 协议类型
	 */
	private byte agreementType = 0;
	private byte self = 0;
	/**
	 * 证书索引号
	 */
	private byte[] contactNo = new byte[8];

	/**
	 * 发行证书有效期起始日期
	 */
	private String effDate = "0000";
	/**
	 * 发行证书有效期结束日期
	 */
	private String expDate = "0000";
	/**
	 * 激活状态
	 */
	private String activeStatus = "00";

	public EsamSysFile() {

	}

	public EsamSysFile(byte[] value) {
		if(value ==null) {
			return;
		}

		// Reads run from offset 0 to 26, so the input needs at least 27 bytes. If any read fails,
		// fields set before it keep their parsed values and the rest keep their defaults.
		try {
			BytesBuffer buf = new BytesBuffer(value);
			this.issueId = buf.getValueN(0, 8);
			this.agreementType = buf.getByteAt(8);
			this.self = buf.getByteAt(9);
			this.contactNo = buf.getValueN(10, 8);
			this.effDate = SimpleUtils.bytes2hex(buf.getValueN(18, 4));
			this.expDate = SimpleUtils.bytes2hex(buf.getValueN(22, 4));
			this.activeStatus = SimpleUtils.bytes2hex(buf.getValueN(26, 1));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发行号
	 */
	public String getIssueId() {
		String res = "";
		try {
			// If decoding fails, the result stays the empty string.
			res = new String(this.issueId, "GBK");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * 证书索引号
	 */
	public String getContactNo() {
		return SimpleUtils.bytes2hex(this.contactNo);
	}

	public String getEffDate() {
		return effDate;
	}

	public String getExpDate() {
		return expDate;
	}

	public String getActiveStatus() {
		return activeStatus;
	}

	public byte getSelf() {
		return this.self;
	}

	public byte getAgreementType() {
		return agreementType;
	}

	public String toText() {
		return "EsamSysEf01File{" +
				"issueID=" + getIssueId() +
				", agreementType=" + agreementType +
				", self=" + self +
				", contactNo=" + getContactNo() +
				", effDate=" + effDate +
				"', expDate=" + expDate +
				"', activeStatus=" + activeStatus +
				"'}";
	}
}
