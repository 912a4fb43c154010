/*
 * Single-method callback contract that takes a CommandBean and the frame package's FrameSender.
 */
package jl.obu.com.obu.BleSDKLib.blemodule.protocol.common;

import jl.obu.com.obu.BleSDKLib.blemodule.protocol.frame.CommandBean;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.frame.FrameSender;

public interface CommandHandler {
	void handle(CommandBean pdb, FrameSender pps);
}
