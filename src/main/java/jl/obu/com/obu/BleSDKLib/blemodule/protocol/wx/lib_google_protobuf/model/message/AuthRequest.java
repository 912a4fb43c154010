/*
 * Builds an authentication request from fields the caller supplies, gives each field its wire type
 * and tag from Constants, and renders the message by joining the fields' strings. The constructor
 * stores the fields and then runs onPrepare and onFinish in that order. So baseRequest,
 * protoVersion, authProto, authMethod and macAddress must be non-null before construction
 * finishes.
 */
package jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.message;

import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.common.Constants;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.field.BytesField;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.field.Int32Field;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.message2.AuthMessage;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.message2.EmbeddedMessage;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.message2.EmptyMessage;

public class AuthRequest extends EmbeddedMessage {
    private EmptyMessage baseRequest;
    private Int32Field protoVersion;
    private Int32Field authProto;
    private AuthMessage authMethod;
    private BytesField payloadA;
    private BytesField payloadB;
    private BytesField macAddress;

    public BytesField getMacAddress() {
        return macAddress;
    }

    public AuthRequest(EmptyMessage baseRequest, Int32Field protoVersion, Int32Field authProto, AuthMessage authMethod, BytesField payloadA, BytesField payloadB, BytesField macAddress){
        this.baseRequest = baseRequest;
        this.protoVersion = protoVersion;
        this.authProto = authProto;
        this.authMethod = authMethod;
        this.payloadA = payloadA;
        this.payloadB = payloadB;
        this.macAddress = macAddress;
        onPrepare();
        onFinish();
    }

    @Override
    protected void onPrepare() {
        // The four leading fields are configured with 0 as the first argument, while macAddress in
        // onFinish gets 1.
        baseRequest.configure(0, Constants.PROTOCOL_WRITE_TYPE.EMBEDDED_MESSAGES_TYPE.getType(), Constants.AUTH_REQUEST_TAG.BaseRequest_TAG.getTag());
        protoVersion.configure(0, Constants.PROTOCOL_WRITE_TYPE.INT32_TYPE.getType(), Constants.AUTH_REQUEST_TAG.ProtoVersion_TAG.getTag());
        authProto.configure(0, Constants.PROTOCOL_WRITE_TYPE.INT32_TYPE.getType(), Constants.AUTH_REQUEST_TAG.AuthProto_TAG.getTag());
        authMethod.configure(0, Constants.PROTOCOL_WRITE_TYPE.ENUM_TYPE.getType(), Constants.AUTH_REQUEST_TAG.AuthMethod_TAG.getTag());
    }

    @Override
    protected void onFinish() {
        // macAddress is the only field configured here, as a bytes-typed field.
        macAddress.configure(1, Constants.PROTOCOL_WRITE_TYPE.BYTES_TYPE.getType(), Constants.AUTH_REQUEST_TAG.MacAddress_TAG.getTag());
    }

    @Override
    public String toString() {
        // The order below fixes the order of the parts in the result, and no separator is placed
        // between them.
        return (baseRequest.toString()
                + protoVersion.toString()
                + authProto.toString()
                + authMethod.toString()
                + macAddress.toString()
        );
    }
}
