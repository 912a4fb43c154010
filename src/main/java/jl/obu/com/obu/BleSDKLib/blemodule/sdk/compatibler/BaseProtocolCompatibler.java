/*
 * Shared state for protocol compatiblers: subclass constructors fill in the protocol type and an
 * optional command handler, and the getters expose both.
 */
package jl.obu.com.obu.BleSDKLib.blemodule.sdk.compatibler;

import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.command.handler.CommandHandler;

public abstract class BaseProtocolCompatibler implements ProtocolCompatibler {
	
	protected int version;
	protected ProtocolType protocolType;
	protected CommandHandler wxProtocol;

	public ProtocolType getProtocolType() {
		return protocolType;
	}

	public CommandHandler getWxProtocol() {
		return wxProtocol;
	}
}
