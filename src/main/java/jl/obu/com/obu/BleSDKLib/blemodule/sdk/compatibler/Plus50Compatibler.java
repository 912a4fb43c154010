/*
 * Compatibler for ProtocolType.Plus50 that sets only its type; init is empty.
 */
package jl.obu.com.obu.BleSDKLib.blemodule.sdk.compatibler;

public class Plus50Compatibler extends BaseProtocolCompatibler {

	public Plus50Compatibler() {
		this.protocolType = ProtocolType.Plus50;
	}

	@Override
	public void init() {

	}

}
