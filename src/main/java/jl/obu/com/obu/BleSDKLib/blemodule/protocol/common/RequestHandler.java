/*
 * Single-method callback contract that takes a Pure33DataBean together with a
 * Pure33ProtocolSender.
 */
package jl.obu.com.obu.BleSDKLib.blemodule.protocol.common;

import jl.obu.com.obu.BleSDKLib.blemodule.protocol.pure33.Pure33DataBean;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.pure33.Pure33ProtocolSender;

public interface RequestHandler {
	void handle(Pure33DataBean pdb, Pure33ProtocolSender pps);
}
