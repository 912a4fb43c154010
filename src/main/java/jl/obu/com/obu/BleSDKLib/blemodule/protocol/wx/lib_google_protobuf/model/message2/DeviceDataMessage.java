/*
 * Renders the device-data-type field from its enum when one is set; without an enum, the result
 * depends on the encode mode and on the inherited value text.
 */
package jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.message2;

import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.common.WxEm;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.varint.VarintCodec;

/**
 * 设备数据类型字段
 */
public class DeviceDataMessage extends BaseWriteField {

    /** 设备格式类型枚举 */
    public WxEm.EmDeviceDataType deviceDataType;

    /**
     * 绑定Protobuf数据封装与ENUM交互
     *
     * @param wireType       wire类型
     * @param fieldNumber    字段编号
     * @param encodeMode     编码模式
     * @param deviceDataType 设备格式类型枚举
     */
    public DeviceDataMessage(byte wireType,
                             byte fieldNumber,
                             int encodeMode,
                             WxEm.EmDeviceDataType deviceDataType) {
        super(wireType, fieldNumber);
        this.encodeMode = encodeMode;
        this.deviceDataType = deviceDataType;
    }

    @Override
    public String toString() {
        if (this.encodeMode == 0) {
            // With no enum in mode 0, only the tag and the length prefix of value are written, not
            // value itself; for example, value "0102" gives length "2".
            if (this.deviceDataType == null) {
                // 兼容格式: tagHex[字段标签+类型] + value长度值
                return tagHex + VarintCodec.encodeVarint(
                        Integer.toHexString(value.length() / 2));
            }
            // 兼容格式: tagHex[字段标签+类型] + xx[ENUM]
            return tagHex + this.deviceDataType.toString();
        } else {
            // Non-zero modes with no enum return value alone, without a tag, so value must already
            // hold a complete encoded field.
            if (this.deviceDataType != null) {
                // 可读格式: tagHex[字段标签+类型] + xx[ENUM]
                return tagHex + this.deviceDataType.toString();
            }
            // 可读格式: 仅value
            return this.value;
        }
    }
}
