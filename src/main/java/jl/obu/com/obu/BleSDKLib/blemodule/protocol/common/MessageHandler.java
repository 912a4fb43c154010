/*
 * Single-method callback contract that takes a PureDataBean and the pure package's
 * OutputDataSender.
 */
package jl.obu.com.obu.BleSDKLib.blemodule.protocol.common;

import jl.obu.com.obu.BleSDKLib.blemodule.protocol.pure.OutputDataSender;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.pure.PureDataBean;

public interface MessageHandler {
	void handle(PureDataBean pdb, OutputDataSender pps);
}
