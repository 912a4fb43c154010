package jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.message2;

/**
 * 空内容的消息类
 */

public class EmptyMessage extends EmbeddedMessage {

    /**
     * 空消息, 不初始化Tag
     *
     * @param encodeMode  编码模式
     * @param wireType    wire类型
     * @param fieldNumber 字段编号
     */
    public EmptyMessage(int encodeMode, byte wireType, byte fieldNumber) {
        // This implicitly runs the no-arg EmbeddedMessage constructor, so tagHex stays null and
        // the wireType and fieldNumber arguments are not stored.
        this.encodeMode = encodeMode;
    }

    /**
     * 空消息
     *
     * @param encodeMode  编码模式
     * @param fieldNumber 字段编号
     */
    public EmptyMessage(int encodeMode, byte fieldNumber) {
        super(fieldNumber);
        // Output is always tagHex plus "00", whatever value holds.
        this.encodeMode = encodeMode;
    }

    /**
     * 创建默认的空消息
     */
    public EmptyMessage() {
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
        // 格式: tagHex[字段标签+类型] + 长度00
        return tagHex + "00";
    }

}
