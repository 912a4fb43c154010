/*
 * Keys for the compatibler registry; the default compatibler registers six, none for Pure33,
 * WxPlus24 or Plus24.
 */
package jl.obu.com.obu.BleSDKLib.blemodule.sdk.compatibler;

public enum ProtocolType {
    PureWx,
    WxPlus33,
    Pure33,
    PureFE55AA,
    WxPlus24,
    Plus24,
    Plus42,
    Plus50,
    PlusShanxi50
}
