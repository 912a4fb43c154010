/*
 * Holds a base request and two byte fields and renders them as one string in that order. Both
 * hooks are empty and the constructor only stores references, so each part keeps whatever wire
 * type and tag it already had when passed in.
 */
package jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.message;

import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.field.BytesField;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.message2.EmbeddedMessage;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.message2.EmptyMessage;

public class TripleMessage extends EmbeddedMessage {
    private EmptyMessage baseRequest;
    private BytesField firstBytes;
    private BytesField secondBytes;

    public TripleMessage(EmptyMessage baseRequest, BytesField firstBytes, BytesField secondBytes){
        this.baseRequest = baseRequest;
        this.firstBytes = firstBytes;
        this.secondBytes = secondBytes;
    }

    @Override
    protected void onPrepare() {
    }

    @Override
    public String toString() {
        return (baseRequest.toString() + firstBytes.toString() + secondBytes.toString());
    }

    @Override
    protected void onFinish() {

    }

}
