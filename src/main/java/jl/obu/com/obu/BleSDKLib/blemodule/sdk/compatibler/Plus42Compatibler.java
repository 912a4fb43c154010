/*
 * Compatibler for ProtocolType.Plus42 that sets only its type; init is empty.
 */
package jl.obu.com.obu.BleSDKLib.blemodule.sdk.compatibler;

public class Plus42Compatibler extends BaseProtocolCompatibler {

	public Plus42Compatibler() {
		protocolType = ProtocolType.Plus42;
	}

	@Override
	public void init() {

	}
}
