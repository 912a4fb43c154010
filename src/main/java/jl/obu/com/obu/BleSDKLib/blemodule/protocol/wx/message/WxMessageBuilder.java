/*
 * Assembles the AirSync packets that the device side sends: an auth response, an init response, a
 * data push and an init request. Each one is built from field objects passed to a WxProtocolBuffer
 * builder. Every field object receives a value, an integer second argument and a field number, and
 * a nested base message holds its own fields at tags 1 and 2. All methods return raw Packet types
 * except buildPushMessage.
 */
package jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.message;

import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.Packet;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.common.Constants;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.common.WxEm;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.message.PushRecvData;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.message2.CompositeMessage;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.message2.EmptyMessage;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.message2.LengthPrefixedMessage;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.field.BytesField;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.field.Int32Field;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.field.StringField;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.field.Uint32Field;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.varint.WxProtocolBuffer;

public class WxMessageBuilder {

    /**
     * Field constructors take a value, a write type and a tag number. Here runResult goes under
     * tag 1 and errorMsg under tag 2 of the base response, and an empty bytes field goes under tag
     * 2.
     */
    public static Packet buildAuthMessage(String runResult, String errorMsg) {
        Int32Field int32Field = new Int32Field(runResult, 0, (byte) 1);
        StringField stringField = new StringField(errorMsg, 1, (byte) 2);
        // The composite base response sits at tag 1 of the auth response. The bytes field at tag 2
        // is AesSessionKey_TAG, sent empty.
        return WxProtocolBuffer.buildAuthResponse(new CompositeMessage(int32Field, stringField, 0, (byte) 1), new BytesField("", 0, (byte) 2));
    }

    /**
     * The base response carries runResult and an empty message. The nicKName argument is written
     * under UserIdHigh_TAG and userId under UserIdLow_TAG. The nine trailing nulls leave the
     * remaining init-response fields unset.
     */
    public static Packet buildInitMessage(String runResult, String nicKName, String userId) {
        Int32Field int32Field = new Int32Field(runResult, 0, (byte) 1);
        StringField stringField = new StringField("", 1, (byte) 2);
        // The two Uint32 fields take their tags from INIT_RESPONSE_TAG, which gives 2 and 3.
        return WxProtocolBuffer.buildInitResponse(new CompositeMessage(int32Field, stringField, 0, Constants.INIT_RESPONSE_TAG.BaseResponse_TAG.getTag()),
                new Uint32Field(nicKName, 0, Constants.INIT_RESPONSE_TAG.UserIdHigh_TAG.getTag()),
                new Uint32Field(userId, 0, Constants.INIT_RESPONSE_TAG.UserIdLow_TAG.getTag()),
                null, null, null, null, null, null, null, null, null);
    }

    /**
     * data is written as bytes under Data_TAG. type selects the device data type of the push.
     */
    public static Packet<PushRecvData> buildPushMessage(String data, WxEm.EmDeviceDataType type) {
        // The base push is a length-prefixed message under BasePush_TAG (1) with first argument 1.
        // The data bytes use wire type 2 under Data_TAG (2), and type is passed as the enum
        // itself.
        return WxProtocolBuffer.buildPushRecvData(new LengthPrefixedMessage(1, Constants.PUSH_RECV_DATA_TAG.BasePush_TAG.getTag()),
                new BytesField(data, Constants.PROTOCOL_WRITE_TYPE.BYTES_TYPE.getType(), Constants.PUSH_RECV_DATA_TAG.Data_TAG.getTag()), type);
    }

    /**
     * Despite its name, this builds an init request: an empty base message at tag 1, empty bytes
     * at tag 2 and a fixed value at tag 3.
     */
    public static Packet buildEmptyMessage() {
        // Unlike the responses, the base here is an EmptyMessage, so it sends no result code or
        // error text.
        return WxProtocolBuffer.buildInitRequest(new EmptyMessage(0, (byte) 1),
                new BytesField("", 1, (byte) 2),
                new BytesField("43563432", 1, (byte) 3));
    }
}
