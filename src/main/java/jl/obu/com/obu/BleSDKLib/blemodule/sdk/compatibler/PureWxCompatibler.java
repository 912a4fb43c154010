/*
 * Compatibler for ProtocolType.PureWx; unlike the other compatiblers registered by default, it
 * builds its own CommandHandler, exposed through getWxProtocol.
 */
package jl.obu.com.obu.BleSDKLib.blemodule.sdk.compatibler;

import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.command.handler.CommandHandler;

public class PureWxCompatibler extends BaseProtocolCompatibler {

	public PureWxCompatibler() {
		protocolType = ProtocolType.PureWx;
		wxProtocol = new CommandHandler();
	}

	@Override
	public void init() {
	}
}
