/*
 * Holds a base response and a data field and renders them joined in that order. The class has only
 * the implicit constructor, so neither hook runs on creation. onFinish creates the data field with
 * an empty value, and onPrepare configures baseResponse with the embedded-message wire type.
 */
package jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.message;

import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.common.Constants;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.field.BytesField;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.message2.CompositeMessage;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.message2.EmbeddedMessage;

public class SendDataResponse extends EmbeddedMessage {
    private CompositeMessage baseResponse;
    private BytesField data;

    @Override
    protected void onPrepare() {
        baseResponse.configure(0, Constants.PROTOCOL_WRITE_TYPE.EMBEDDED_MESSAGES_TYPE.getType(), Constants.SEND_DATA_RESPONSE_TAG.Data_TAG.getTag());
    }

    @Override
    protected void onFinish() {
        data = new BytesField("", 1, Constants.SEND_DATA_RESPONSE_TAG.Data_TAG.getTag());
    }

    @Override
    public String toString() {
        return (baseResponse.toString() + data.toString());
    }
}
