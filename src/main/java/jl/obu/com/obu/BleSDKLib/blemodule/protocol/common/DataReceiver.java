package jl.obu.com.obu.BleSDKLib.blemodule.protocol.common;

/**
 * Receivers get hex text chunk by chunk; isReceiving reports an unfinished packet.
 */
public interface DataReceiver {

	/**
	 * 接收数据
	 * 
	 * @param data
	 *            传递过来的数据引用
	 */
	public void onData(String data);

	/**
	 * 是否正在处理数据
	 * 
	 * @return 是否正在处理数据
	 */
	public boolean isReceiving();
}
