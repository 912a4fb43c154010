/*
 * Renders the platform-type field as the tag plus a varint code computed once at construction;
 * later changes to platformType do not alter the output.
 */
package jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.message2;

import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.common.WxEm;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.strutil.StringUtils;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.varint.VarintCodec;

/**
 * 平台类型字段
 */
public class PlatformMessage extends BaseWriteField {

    /** 平台类型枚举 */
    public WxEm.EmPlatformType platformType;

    /**
     * 绑定Protobuf数据封装与ENUM交互
     *
     * @param wireType     wire类型
     * @param fieldNumber  字段编号
     * @param encodeMode   编码模式
     * @param platformType 平台类型枚举
     */
    public PlatformMessage(byte wireType,
                           byte fieldNumber,
                           int encodeMode,
                           WxEm.EmPlatformType platformType) {
        super(wireType, fieldNumber);
        this.encodeMode = encodeMode;
        this.platformType = platformType;
        // The enum code is converted to hex first, so code 10 gives "a", and encodeVarint turns
        // that into the stored value; a null enum leaves value untouched.
        if (platformType != null) {
            this.value = VarintCodec.encodeVarint(Integer.toHexString(platformType.getCode()));
        }
    }

    /**
     * Message2封装的消息生成
     */
    @Override
    public String toString() {
        if (this.encodeMode == 0) {
            // Mode 0 falls back to "00" and stores it in value, so the field is always written;
            // other modes drop the field when no code was set.
            if (StringUtils.isEmpty(this.value)) {
                this.value = "00";
            }
            // 兼容格式: tagHex[字段标签+类型] + platform
            return tagHex + value;
        }
        if (StringUtils.isEmpty(this.value)) {
            // 可读格式: 值为空时不输出
            return "";
        }
        // 可读格式: tagHex[字段标签+类型] + platform
        return tagHex + value;
    }
}
