/*
 * Base for length-delimited fields: fixes the wire type to the embedded-message type and runs two
 * setup hooks during construction.
 */
package jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.message2;

import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.common.Constants;

/**
 * 嵌套类型
 *
 */
public abstract class EmbeddedMessage extends BaseWriteField {

    /**
     * 嵌入式消息基类
     * 
     * @param fieldNumber 字段编号
     */
    public EmbeddedMessage(byte fieldNumber) {
        super(Constants.PROTOCOL_WRITE_TYPE.EMBEDDED_MESSAGES_TYPE.getType(), fieldNumber);
        // The hooks run before any subclass constructor body, so subclass fields are still at
        // their defaults here.
        this.onPrepare();
        this.onFinish();
    }

    public EmbeddedMessage() {
    }

    /**
     * 构造时首先调用
     */
    protected abstract void onPrepare();

    /**
     * 构造时在onPrepare之后调用
     */
    protected abstract void onFinish();

    @Override
    public String toString() {
        return super.toString();
    }

}
