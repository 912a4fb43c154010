/*
 * Writes an int32 field as the base-class prefix followed by int32Value appended unchanged, with
 * no length and no encoding step, so the value must already be in its final hex form.
 */
package com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.google_protobuf.model.fieldtypes;

import com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.google_protobuf.model.field.base.BaseWriteField;
import com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.google_protobuf.model.common.Constants;
import com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.google_protobuf.util.BlankChecker;

public class Int32Value extends BaseWriteField {
    public String int32Value="";
    public Int32Value(String int32Value, int mode,  byte fieldId) {
        super(Constants.PROTOCOL_WRITE_TYPE.INT32_TYPE.getType(),fieldId);
        this.mode=mode;
        this.int32Value = int32Value;
    }
    @Override
    public String toString() {
        // Mode 0 always writes prefix plus value, even when blank; any other mode returns an empty
        // string for a blank value.
        if(mode==0)
            return prefix+int32Value;
        //针对protobuf 3建议不进行序列化的类型作处理
        if(!BlankChecker.isBlank(int32Value))
        return prefix+int32Value;
        else return "";
    }
}
