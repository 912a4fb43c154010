/*
 * Renders a uint32-typed field as the tag plus a raw hex value, with no varint or length step;
 * mode 0 reads the inherited value field, and other modes read value3.
 */
package jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.field;

import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.common.Constants;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.message2.BaseWriteField;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.strutil.StringUtils;

/**
 * protobuf uint32字段
 */
public class Uint32Field extends BaseWriteField {

    /** 该字段表示真实的数值 */
    public String value3 = "";

    /**
     * protobuf数据类型uint32
     *
     * @param value3      该字段所需值
     * @param encodeMode  编码模式
     * @param fieldNumber 字段编号
     */
    public Uint32Field(String value3, int encodeMode, byte fieldNumber) {
        super(Constants.PROTOCOL_WRITE_TYPE.UINT32_TYPE.getType(), fieldNumber);
        this.encodeMode = encodeMode;
        this.value3 = value3;
    }

    @Override
    public String toString() {
        if (this.encodeMode == 0) {
            // Writes "00" back into value when it is empty, so this default persists for later
            // calls and for anything else that reads value.
            if (StringUtils.isEmpty(this.value)) {
                this.value = "00";
            }
            // 兼容格式: tagHex[字段标签+类型] + value
            return tagHex + value;
        }
        // Other modes append value3 as given, so it must already be in its final encoded hex form.
        if (StringUtils.isEmpty(this.value3)) {
            // 可读格式: 值为空时不输出
            return "";
        }
        // 可读格式: tagHex[字段标签+类型] + value3[值]
        return tagHex + this.value3;
    }
}
