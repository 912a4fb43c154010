/*
 * Wraps a base push and a data field, plus a device-data-type enum field. The constructor creates
 * that enum field through onFinish, holding a null enum until setDataType fills it. onPrepare
 * configures the two fields passed in with wire types and tags, and toString joins base push, data
 * and type in that order.
 */
package jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.message;

import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.common.Constants;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.common.WxEm;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.field.BytesField;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.message2.DeviceDataMessage;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.message2.EmbeddedMessage;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.message2.LengthPrefixedMessage;

public class PushRecvData extends EmbeddedMessage {
    private LengthPrefixedMessage basePush;
    private BytesField data;
    private DeviceDataMessage dataType;

    public PushRecvData(LengthPrefixedMessage basePush, BytesField data){
        this.basePush = basePush;
        this.data = data;
        // This call creates dataType, so setDataType and toString can reach it right after
        // construction.
        onFinish();
    }

    public void setDataType(WxEm.EmDeviceDataType dataType){
        this.dataType.deviceDataType = dataType;
    }

    public BytesField getData() {
        return data;
    }


    @Override
    protected void onPrepare() {
        basePush.configure(0, Constants.PROTOCOL_WRITE_TYPE.EMBEDDED_MESSAGES_TYPE.getType(), Constants.PUSH_RECV_DATA_TAG.BasePush_TAG.getTag());
        data.configure(0, Constants.PROTOCOL_WRITE_TYPE.BYTES_TYPE.getType(), Constants.PUSH_RECV_DATA_TAG.Data_TAG.getTag());
    }

    @Override
    protected void onFinish() {
        // The field is built with the enum wire type, the Type tag and 1. Calling onFinish again
        // would discard a type that was set earlier.
        dataType = new DeviceDataMessage(Constants.PROTOCOL_WRITE_TYPE.ENUM_TYPE.getType(), Constants.PUSH_RECV_DATA_TAG.Type_TAG.getTag(), 1,  null);
    }

    @Override
    public String toString() {
        return (basePush.toString()+data.toString()+dataType.toString());
    }
}
