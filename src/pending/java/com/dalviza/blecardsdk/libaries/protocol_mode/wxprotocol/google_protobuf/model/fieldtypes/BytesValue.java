/*
 * Serializes a length-delimited bytes field as a hex string: the base-class prefix, then the byte
 * count passed through VarintCodec.encode, then the hex payload itself.
 */
package com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.google_protobuf.model.fieldtypes;

import com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.google_protobuf.varint.VarintCodec;
import com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.google_protobuf.model.field.base.BaseWriteField;
import com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.google_protobuf.model.common.Constants;
import com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.google_protobuf.util.BlankChecker;

public class BytesValue extends BaseWriteField {
    /**
     * Hex text with two characters per byte, so its length divided by two is the byte count.
     */
    public String bytesValue="";

    /**
     * @param mode  模式 0 表示始终序列化，其他值时空值不序列化
     */
    public BytesValue(String bytesValue, int mode, byte fieldId) {
        super(Constants.PROTOCOL_WRITE_TYPE.BYTES_TYPE.getType(),fieldId);
        this.bytesValue = bytesValue;
        this.mode=mode;
    }
    @Override
    public String toString() {
        // For "A1B2C3" the count is 6/2 = 3, passed as hex "3"; mode 0 writes even an empty value
        // with count 0, while other modes return an empty string for blank input.
        if(mode==0)
        return prefix+ VarintCodec.encode(Integer.toHexString(bytesValue.length()/2))+bytesValue;
        //针对protobuf 3建议不进行序列化的类型作处理
        if(!BlankChecker.isBlank(bytesValue))
            return prefix+VarintCodec.encode(Integer.toHexString(bytesValue.length()/2))+bytesValue;
        else return "";
    }

}
