/*
 * Serializes a string field the same way as a bytes field: the prefix, a varint byte count, then
 * the value, which must already be hex text.
 */
package com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.google_protobuf.model.fieldtypes;

import com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.google_protobuf.varint.VarintCodec;
import com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.google_protobuf.model.field.base.BaseWriteField;
import com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.google_protobuf.model.common.Constants;
import com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.google_protobuf.util.BlankChecker;

public class StringValue extends BaseWriteField {
    public String stringValue="";
    public StringValue(String stringValue, int mode, byte fieldId) {
        super(Constants.PROTOCOL_WRITE_TYPE.STRING_TYPE.getType(),fieldId);
        this.mode=mode;
        this.stringValue = stringValue;
    }
    @Override
    public String toString() {
        // The count is the hex length over two, so "68656C6C6F" (ten characters) gives 5, passed
        // as hex "5"; any other mode than 0 returns nothing when the value is blank.
        if(mode==0)
        return prefix+ VarintCodec.encode(Integer.toHexString(stringValue.length()/2))+stringValue;
        //针对protobuf 3建议不进行序列化的类型作处理
        if(!BlankChecker.isBlank(stringValue))
        return prefix+VarintCodec.encode(Integer.toHexString(stringValue.length()/2))+stringValue;
        else return "";
    }
}
