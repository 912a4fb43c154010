/*
 * Renders a string-typed field as tag, length prefix and the hex text in value5, with the same
 * layout as the bytes field but the string wire tag from Constants.
 */
package jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.field;

import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.common.Constants;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.message2.BaseWriteField;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.strutil.StringUtils;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.varint.VarintCodec;

/**
 * protobuf string字段
 */
public class StringField extends BaseWriteField {

    /** 该字段表示真实的数值 */
    public String value5 = "";

    /**
     * protobuf数据类型string
     *
     * @param value5      该字段所需值
     * @param encodeMode  编码模式
     * @param fieldNumber 字段编号
     */
    public StringField(String value5, int encodeMode, byte fieldNumber) {
        super(Constants.PROTOCOL_WRITE_TYPE.STRING_TYPE.getType(), fieldNumber);
        this.encodeMode = encodeMode;
        this.value5 = value5;
    }

    @Override
    public String toString() {
        // value5 must already be hex text, because its length halved is taken as the byte count:
        // "414243" gives 3 and is sent to encodeVarint as "3", and an odd length rounds down. Mode
        // 0 keeps empty values, while other modes drop them.
        if (this.encodeMode == 0) {
            // 兼容格式: tagHex[字段标签+类型] + val[字段长度值+value5字段值]
            return tagHex + VarintCodec.encodeVarint(
                    Integer.toHexString(value5.length() / 2))
                    + value5;
        }
        if (StringUtils.isEmpty(this.value5)) {
            // 可读格式: 值为空时不输出
            return "";
        }
        // 可读格式: tagHex[字段标签+类型] + val[字段长度值+value5字段值]
        return tagHex + VarintCodec.encodeVarint(
                Integer.toHexString(value5.length() / 2))
                + value5;
    }
}
