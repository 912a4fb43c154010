/*
 * Compatibler for ProtocolType.PlusShanxi50 that sets only its type; init is empty.
 */
package jl.obu.com.obu.BleSDKLib.blemodule.sdk.compatibler;

public class PlusShanxi50Compatibler extends BaseProtocolCompatibler {

	public PlusShanxi50Compatibler() {
		protocolType = ProtocolType.PlusShanxi50;
	}

	@Override
	public void init() {

	}

}
