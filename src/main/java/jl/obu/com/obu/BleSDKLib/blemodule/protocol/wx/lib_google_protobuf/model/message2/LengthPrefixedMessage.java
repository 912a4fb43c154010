/*
 * Wraps the inherited value, a hex string, as an embedded-message field: tag, then the varint of
 * its byte length, then the value itself.
 */
package jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.message2;

import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.varint.VarintCodec;

/**
 * 带长度前缀的消息类
 */

public class LengthPrefixedMessage extends EmbeddedMessage {

    /**
     * 带长度前缀的消息
     *
     * @param encodeMode  编码模式
     * @param fieldNumber 字段编号
     */
    public LengthPrefixedMessage(int encodeMode, byte fieldNumber) {
        // The mode is stored, but toString ignores it, so an empty value still emits the tag plus
        // a length.
        super(fieldNumber);
        this.encodeMode = encodeMode;
    }

    /**
     * 创建默认的空消息
     */
    public LengthPrefixedMessage() {
    }

    @Override
    protected void onFinish() {
    }

    @Override
    protected void onPrepare() {
    }

    /**
     * Message2封装的消息生成
     */
    @Override
    public String toString() {
        // 格式: tagHex[字段标签+类型] + 字段长度值 + value[字段值]
        return tagHex + VarintCodec.encodeVarint(Integer.toHexString(value.length() / 2)) + value;
    }

}
