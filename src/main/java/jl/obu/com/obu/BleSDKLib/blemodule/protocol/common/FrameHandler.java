/*
 * Single-method callback contract that takes a 42-protocol DataBean and the pure42 FrameSender.
 */
package jl.obu.com.obu.BleSDKLib.blemodule.protocol.common;

import jl.obu.com.obu.BleSDKLib.blemodule.protocol.pure42.DataBean;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.pure42.FrameSender;

public interface FrameHandler {
	void handle(DataBean pdb, FrameSender pps);
}
