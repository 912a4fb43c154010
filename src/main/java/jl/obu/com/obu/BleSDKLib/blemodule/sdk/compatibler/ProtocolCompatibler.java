/*
 * Single-method contract inherited by every BaseProtocolCompatibler subclass, each of which must
 * supply init.
 */
package jl.obu.com.obu.BleSDKLib.blemodule.sdk.compatibler;

public interface ProtocolCompatibler {
    void init();
}
