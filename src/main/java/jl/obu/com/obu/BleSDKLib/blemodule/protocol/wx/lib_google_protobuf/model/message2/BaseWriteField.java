/*
 * Base of the protobuf field writers. It holds a field's wire type, field number, precomputed tag
 * hex and value hex, and encodeMode decides whether an empty value is still written. A field gets
 * its tag either from the two-argument constructor or from configure after the no-argument
 * constructor, and its value starts as an empty string.
 */
package jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.message2;

import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.varint.VarintCodec;

/**
 * protobuf字段基类, 保存字段Tag及其十六进制值
 */
public class BaseWriteField {

    /**
     * 编码模式:
     * <br>0：兼容式，值为空时仍输出该字段
     * <br>其他：可读式，值为空时由子类决定是否省略该字段
     */
    public int encodeMode = 0x00;

    /** protobuf字段wireType */
    public byte wireType;

    /** protobuf字段编号 */
    public byte fieldNumber;

    /** protobuf字段的表示Tag的十六进制表示 */
    public String tagHex;

    /** 字段值的十六进制表示 */
    public String value = "";

    /**
     * Leaves tagHex null and wireType and fieldNumber zero until configure is called.
     */
    public BaseWriteField() {
    }

    /**
     * Computes the tag immediately and leaves encodeMode at 0 and value empty.
     */
    public BaseWriteField(byte wireType, byte fieldNumber) {
        this.initTag(wireType, fieldNumber);
    }

    /**
     * 初始化protobuf格式的Tag
     */
    private void initTag(byte wireType, byte fieldNumber) {
        this.wireType = wireType;
        // Both raw numbers are kept next to the tag hex so that callers can read them without
        // decoding the tag.
        this.fieldNumber = fieldNumber;
        // The tag is wireType | (fieldNumber << 3), written as hex without leading zeros before
        // varint encoding. For example, field 1 with wire type 2 gives 0x0a, so "a" is passed on.
        tagHex = VarintCodec.encodeVarint(Integer.toHexString(wireType | (fieldNumber << 3)));
    }

    /**
     * 设置编码模式并初始化Tag
     */
    public void configure(
            int encodeMode,
            byte wireType,
            byte fieldNumber) {
        // Calling configure again replaces encodeMode and the tag but leaves value untouched.
        this.encodeMode = encodeMode;
        this.initTag(wireType, fieldNumber);
    }

}
