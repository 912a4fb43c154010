/*
 * Compatibler for ProtocolType.WxPlus33 that sets only its type; init is empty.
 */
package jl.obu.com.obu.BleSDKLib.blemodule.sdk.compatibler;

public class WxPlus33Compatibler extends BaseProtocolCompatibler {

	public WxPlus33Compatibler() {
		protocolType = ProtocolType.WxPlus33;
	}

	@Override
	public void init() {
	}

}
