/*
 * Holds a parsed field tag. kind is VarintField for wire type 0, MessageField for wire type 2, and
 * -1 for any other wire type. toString returns the tag's original hex.
 */
package jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.varint.field;

public class ProtoField {
    public static final int MessageField = 1;
    public static final int VarintField = 0;

    public int kind = -1;

    // bit 0-2
    public byte wireType;

    // bit 3-7
    public byte fieldNumber;

    // field-tag的十六进制字符串
    public String value;


    @Override
    public String toString() {
        return value;
    }
}
