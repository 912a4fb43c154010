/*
 * Compatibler for ProtocolType.PureFE55AA that sets only its type; init is empty.
 */
package jl.obu.com.obu.BleSDKLib.blemodule.sdk.compatibler;

public class PureFE55AACompatibler extends BaseProtocolCompatibler {
	public PureFE55AACompatibler() {
		protocolType = ProtocolType.PureFE55AA;
	}

	@Override
	public void init() {
	}

}
