/*
 * Renders an int32-typed field as its tag followed by the varint encoding of value2, which is hex
 * text; the encode mode decides whether an empty value is written or dropped.
 */
package jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.field;

import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.common.Constants;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.message2.BaseWriteField;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.strutil.StringUtils;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.varint.VarintCodec;

/**
 * protobuf int32字段
 */
public class Int32Field extends BaseWriteField {

    /** 该字段表示真实的数值 */
    public String value2 = "";

    /**
     * protobuf数据类型int32
     *
     * @param value2      该字段所需值
     * @param encodeMode  编码模式
     * @param fieldNumber 字段编号
     */
    public Int32Field(String value2, int encodeMode, byte fieldNumber) {
        super(Constants.PROTOCOL_WRITE_TYPE.INT32_TYPE.getType(), fieldNumber);
        this.encodeMode = encodeMode;
        this.value2 = value2;
    }

    @Override
    public String toString() {
        // Mode 0 writes the field even when value2 is empty, passing it unchanged to encodeVarint;
        // other modes return an empty string so the field vanishes from the enclosing message.
        if (encodeMode == 0) {
            // 兼容格式: tagHex[字段标签+类型] + value[值]
            return tagHex + VarintCodec.encodeVarint(value2);
        }
        if (StringUtils.isEmpty(this.value2)) {
            // 可读格式: 值为空时不输出
            return "";
        }
        // 可读格式: tagHex[字段标签+类型] + value[值]
        return tagHex + VarintCodec.encodeVarint(value2);
    }

}
