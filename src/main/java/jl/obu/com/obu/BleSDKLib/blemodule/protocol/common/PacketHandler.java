/*
 * Single-method callback contract that takes a TypedCommandBean and the frame2 package's
 * OutputDataSender.
 */
package jl.obu.com.obu.BleSDKLib.blemodule.protocol.common;

import jl.obu.com.obu.BleSDKLib.blemodule.protocol.frame2.OutputDataSender;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.frame2.TypedCommandBean;

public interface PacketHandler {
	void handle(TypedCommandBean pdb, OutputDataSender pps);
}
