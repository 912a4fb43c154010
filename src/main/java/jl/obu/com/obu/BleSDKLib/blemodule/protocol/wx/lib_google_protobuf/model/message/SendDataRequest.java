/*
 * Builds a send-data request from a base request, a bytes payload and an optional device-data
 * type. The constructor sets their wire types and tags by running onPrepare and then onFinish.
 * toString joins base request, data and, when present, type.
 */
package jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.message;

import android.util.Log;

import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.common.Constants;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.field.BytesField;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.message2.DeviceDataMessage;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.message2.EmbeddedMessage;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.message2.EmptyMessage;

public class SendDataRequest extends EmbeddedMessage {
    private EmptyMessage baseRequest;
    private BytesField data;
    private DeviceDataMessage type;

    public SendDataRequest(EmptyMessage baseRequest, BytesField data, DeviceDataMessage type){
        this.baseRequest = baseRequest;
        this.data = data;
        this.type = type;
        onPrepare();
        onFinish();
    }

    public BytesField getData() {
        return data;
    }

    @Override
    protected void onPrepare() {
        // baseRequest and data must be non-null, since both are configured here with no check.
        baseRequest.configure(0, Constants.PROTOCOL_WRITE_TYPE.EMBEDDED_MESSAGES_TYPE.getType(), Constants.SEND_DATA_REQUEST_TAG.BaseRequest_TAG.getTag());
        data.configure(0, Constants.PROTOCOL_WRITE_TYPE.BYTES_TYPE.getType(), Constants.SEND_DATA_REQUEST_TAG.Data_TAG.getTag());
    }

    @Override
    protected void onFinish() {
        // type may be null; then it gets no configuration and toString leaves it out, giving a
        // two-part string.
        if (type == null) {
            return;
        }
        type.configure(1, Constants.PROTOCOL_WRITE_TYPE.ENUM_TYPE.getType(), Constants.SEND_DATA_REQUEST_TAG.Type_TAG.getTag());
    }

    @Override
    public String toString() {
        // Every part is logged at error level on each call, and a null type appears as "type =
        // null" in the log.
        Log.e("SendDataRequest", "toString: baseRequest = "+baseRequest+",data = "+data+",type = "+type );
        if (type == null) {
            return (baseRequest.toString() + data.toString());
        } else {
            return (baseRequest.toString() + data.toString() + type.toString());
        }
    }
}
