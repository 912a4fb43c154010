/*
 * Splits a received hex string into a two-character command byte and keeps the rest as content.
 */
package jl.obu.com.obu.BleSDKLib.blemodule.protocol.pure42;

/**
 * 数据的解析结构
 *
 */
public class DataBean {

	// 指令类型
	private String typeCommand;

	// 实际的数据内容
	private String content;

	/**
	 * Input shorter than two characters throws StringIndexOutOfBoundsException.
	 */
	public DataBean(String data) {
		typeCommand = data.substring(0, 2);
		content = data.substring(2);
	}

	public String getContent() {
		return content;
	}

	public String toString() {
		return "Pure33DataBean{" +
				"typeCommand='" + typeCommand + '\'' +
				", content='" + content + '\'' +
				'}';
	}
}
