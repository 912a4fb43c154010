/*
 * Holds a base response and a bytes field and renders them in that order as one string. onPrepare
 * gives each its wire type and tag, but the constructor only stores the references, so that setup
 * happens only when onPrepare is called.
 */
package jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.message;

import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.common.Constants;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.field.BytesField;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.message2.CompositeMessage;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.message2.EmbeddedMessage;

public class AuthResponse extends EmbeddedMessage {
    private CompositeMessage baseResponse;
    private BytesField aesSessionKey;

    public AuthResponse(CompositeMessage baseResponse, BytesField aesSessionKey){
        this.baseResponse = baseResponse;
        this.aesSessionKey = aesSessionKey;
    }

    @Override
    protected void onPrepare() {
        baseResponse.configure(0, Constants.PROTOCOL_WRITE_TYPE.EMBEDDED_MESSAGES_TYPE.getType(), Constants.AUTH_RESPONSE_TAG.BaseResponse_TAG.getTag());
        aesSessionKey.configure(0, Constants.PROTOCOL_WRITE_TYPE.BYTES_TYPE.getType(), Constants.AUTH_RESPONSE_TAG.AesSessionKey_TAG.getTag());
    }

    @Override
    protected void onFinish() {

    }

    @Override
    public String toString() {
        // The base response's text is followed directly by the session-key field's text, with no
        // separator.
        return (baseResponse.toString()+aesSessionKey.toString());
    }
}
