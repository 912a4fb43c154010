/*
 * Abstract class with no members, declaring no state or behaviour.
 */
package jl.obu.com.obu.BleSDKLib.blemodule.protocol.common;

public abstract class ProtocolBase {
}
