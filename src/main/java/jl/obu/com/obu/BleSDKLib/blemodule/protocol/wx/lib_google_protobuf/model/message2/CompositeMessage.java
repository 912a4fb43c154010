/*
 * Nests an int32 field and a string field as one length-delimited message. Each child renders
 * itself, and their combined hex length, halved, becomes the length prefix after this message's
 * tag. Children in a non-zero mode with empty values render as "", so they add nothing to the
 * length.
 */
package jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.message2;

import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.field.Int32Field;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.field.StringField;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.varint.VarintCodec;

/**
 * 由一个int32字段和一个string字段组成的嵌套消息
 */
public class CompositeMessage extends EmbeddedMessage {

    /** 前一个字段 */
    private Int32Field first;

    /** 后一个字段 */
    private StringField second;

    /**
     * 组合消息包括两个字段
     *
     * @param first       前一个字段
     * @param second      后一个字段
     * @param encodeMode  编码模式
     * @param fieldNumber 字段编号
     */
    public CompositeMessage(Int32Field first, StringField second, int encodeMode, byte fieldNumber) {
        // super runs onPrepare and onFinish before first and second are assigned, so those hooks
        // must not touch these fields.
        super(fieldNumber);
        this.first = first;
        this.second = second;
        this.encodeMode = encodeMode;
    }

    /**
     * Message2封装的消息生成
     */
    @Override
    public String toString() {
        // 格式: tagHex[字段标签+类型] + val[字段长度值+first字段值+second字段值]
        return tagHex + VarintCodec.encodeVarint(
                Integer.toHexString((first.toString() + second.toString()).length() / 2))
                + first.toString()
                + second.toString();
    }

    @Override
    protected void onPrepare() {
    }

    @Override
    protected void onFinish() {
    }
}
