/*
 * Renders a bytes-typed field as a hex string: tag, then a length prefix, then the hex payload
 * held in value4. Mode 0 always emits the field, and any other mode drops it when value4 is empty.
 */
package jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.field;

import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.common.Constants;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.message2.BaseWriteField;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.strutil.StringUtils;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.varint.VarintCodec;

/**
 * protobuf bytes字段
 */
public class BytesField extends BaseWriteField {

    /** 该字段表示真实的数值 */
    public String value4 = "";

    /**
     * protobuf数据类型bytes
     *
     * @param value4      该字段所需值
     * @param encodeMode  编码模式
     * @param fieldNumber 字段编号
     */
    public BytesField(String value4, int encodeMode, byte fieldNumber) {
        super(Constants.PROTOCOL_WRITE_TYPE.BYTES_TYPE.getType(), fieldNumber);
        this.value4 = value4;
        this.encodeMode = encodeMode;
    }

    @Override
    public String toString() {
        // The length is the character count halved, since value4 holds two hex characters per
        // byte; for example "0a0b0c" gives 3, which is passed to encodeVarint as "3". An empty
        // value4 in mode 0 still yields the tag plus the encoding of "0".
        if (this.encodeMode == 0) {
            // 兼容格式: tagHex[字段标签+类型] + val[字段长度值+value4字段值]
            return tagHex + VarintCodec.encodeVarint(
                    Integer.toHexString(value4.length() / 2))
                    + value4;
        }
        if (StringUtils.isEmpty(this.value4)) {
            // 可读格式: 值为空时不输出
            return "";
        }
        // 可读格式: tagHex[字段标签+类型] + val[字段长度值+value4字段值]
        return tagHex + VarintCodec.encodeVarint(
                Integer.toHexString(value4.length() / 2))
                + value4;
    }
}
