/*
 * Renders the auth-method field as the tag plus the varint of the method's encrypt byte, and
 * ignores the encode mode.
 */
package jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.message2;

import jl.obu.com.obu.BaseTool.common.basetool.HexCodec;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.strutil.StringUtils;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.common.WxEm;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.varint.VarintCodec;

/**
 * 鉴权方式字段
 */
public class AuthMessage extends BaseWriteField {

    /** 鉴权方式枚举 */
    public WxEm.EmAuthMethod authMethod;

    /**
     * 绑定Protobuf数据封装与ENUM交互
     *
     * @param wireType    wire类型
     * @param fieldNumber 字段编号
     * @param encodeMode  编码模式
     * @param authMethod  鉴权方式枚举
     */
    public AuthMessage(byte wireType,
                       byte fieldNumber,
                       int encodeMode,
                       WxEm.EmAuthMethod authMethod) {
        super(wireType, fieldNumber);
        this.encodeMode = encodeMode;
        this.authMethod = authMethod;
    }

    /**
     * Message2封装的消息生成
     */
    @Override
    public String toString() {
        // value is rebuilt from authMethod on every call, so changes to authMethod show up on the
        // next render; a null authMethod throws here.
        this.value = HexCodec.byteToHex(authMethod.getEncrypt());
        if (!StringUtils.isEmpty(this.value)) {
            // 格式: tagHex[字段标签+类型] + value[鉴权方式]
            return tagHex + VarintCodec.encodeVarint(this.value);
        }
        // Only reached when the hex text is empty, so the field is left out entirely rather than
        // emitting a bare tag.
        return value;
    }
}
