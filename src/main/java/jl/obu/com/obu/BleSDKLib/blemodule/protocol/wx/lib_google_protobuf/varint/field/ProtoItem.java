/*
 * Holds one field cut from a message: its tag, the length prefix (empty for varints) and the value
 * hex. toString joins them back into the field's hex text.
 */
package jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.varint.field;

public class ProtoItem {

    // 消息Key
    public ProtoField field;

    // Length-delimited消息记录 length
    public String lengthPrefix;

    // Length之后的字节数据
    public String value;

    /**
     * Hex characters consumed by the tag, the length prefix and the value; decodeAll advances by
     * this amount.
     */
    public int size;

    public int kind;

    public ProtoItem() {
        lengthPrefix = "";
        value = "";
        kind = -1;
        size = 0;
    }

    /**
     * 获取字段的Field-tag + value
     * @return
     */
    @Override
    public String toString() {
        return field.toString() + lengthPrefix + value;
    }
}
