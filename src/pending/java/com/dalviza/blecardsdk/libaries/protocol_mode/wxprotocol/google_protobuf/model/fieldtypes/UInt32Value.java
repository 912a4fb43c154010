/*
 * Writes a uint32 field as the base-class prefix plus an already hex-encoded value, with no length
 * part; mode decides whether a blank value is still written.
 */
package com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.google_protobuf.model.fieldtypes;

import com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.google_protobuf.model.field.base.BaseWriteField;
import com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.google_protobuf.model.common.Constants;
import com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.google_protobuf.util.BlankChecker;

public class UInt32Value extends BaseWriteField{
    public String uint32Value="";
    public UInt32Value(String uint32Value, int mode,byte fieldId) {
        super(Constants.PROTOCOL_WRITE_TYPE.UINT32_TYPE.getType(),fieldId);
        this.mode=mode;
        this.uint32Value = uint32Value;
    }
    /**
     * Mode 0 writes hexValue from the base class, using uint32Value (or "00" if that is also blank) when it is blank.
     */
    @Override
    public String toString() {
        // Any other mode ignores hexValue and uses only uint32Value, returning an empty string
        // when that is blank.
        if(mode==0) {
            // The fallback is stored back into hexValue, so once set it is reused by later calls
            // even if uint32Value changes afterwards.
            if (BlankChecker.isBlank(hexValue)) hexValue = BlankChecker.isBlank(uint32Value) ? "00" : uint32Value;
            return prefix + hexValue;
        }
        //针对protobuf 3建议不进行序列化的类型作处理
        if(BlankChecker.isBlank(uint32Value)) return "";
        else  return prefix+uint32Value;
    }
}
