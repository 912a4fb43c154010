/*
 * Holds the numbers that the AirSync protobuf codec writes and checks: the wire type for each
 * field class, the field numbers of each message, and the outcomes of parsing a frame. Each tag
 * enum stores its number as a byte, ready for BaseWriteField to combine into a tag as wireType |
 * fieldNumber << 3.
 */
package jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.common;

/**
 * AirSync protobuf constants: wire types of the field classes, field numbers of each message and
 * the results of parsing a frame.
 */
public class Constants {

    /** protobuf wire type written into a field tag */
    public enum PROTOCOL_WRITE_TYPE {
        /**
         * Integer-like fields use wire type 0 (varint). Bytes, strings and nested messages use 2
         * (length-delimited), as in protobuf encoding.
         */
        INT32_TYPE(0), UINT32_TYPE(0), ENUM_TYPE(0), BYTES_TYPE(2), STRING_TYPE(2), EMBEDDED_MESSAGES_TYPE(2);

        private final byte type;

        PROTOCOL_WRITE_TYPE(int type) {
            this.type = (byte) type;
        }

        public byte getType() {
            return type;
        }
    }

    /** AuthRequest field numbers */
    public enum AUTH_REQUEST_TAG {
        /**
         * These numbers must match the message definition on the other side. Changing one changes
         * the encoded tag; for example, field 7 with wire type 2 gives 7<<3|2 = 0x3a.
         */
        BaseRequest_TAG(1), Md5DeviceTypeAndDeviceId_TAG(2), ProtoVersion_TAG(3), AuthProto_TAG(4), AuthMethod_TAG(5),
        AesSign_TAG(6), MacAddress_TAG(7);

        private final byte tag;

        AUTH_REQUEST_TAG(int tag) {
            this.tag = (byte) tag;
        }

        public byte getTag() {
            return tag;
        }
    }

    /** AuthResponse field numbers */
    public enum AUTH_RESPONSE_TAG {
        /**
         * The session key sits at field 2, after the base response at field 1.
         */
        BaseResponse_TAG(1), AesSessionKey_TAG(2);

        private final byte tag;

        AUTH_RESPONSE_TAG(int tag) {
            this.tag = (byte) tag;
        }

        public byte getTag() {
            return tag;
        }
    }

    /** InitResponse field numbers */
    public enum INIT_RESPONSE_TAG {
        /**
         * Numbers jump from 6 to 11. Fields 16 and 17 give tags of 128 or more (16<<3 = 128),
         * which exceed 127 and so need two varint bytes.
         */
        BaseResponse_TAG(1), UserIdHigh_TAG(2), UserIdLow_TAG(3), ChalleangeAnswer_TAG(4), InitScence_TAG(5),
        AutoSyncMaxDurationSecond_TAG(6), UserNickName_TAG(11), PlatformType_TAG(12), Model_TAG(13), Os_TAG(14),
        Time_TAG(15), TimeZone_TAG(16), TimeString_TAG(17);

        private final byte tag;

        INIT_RESPONSE_TAG(int tag) {
            this.tag = (byte) tag;
        }

        public byte getTag() {
            return tag;
        }
    }

    /** SendDataRequest field numbers */
    public enum SEND_DATA_REQUEST_TAG {
        /**
         * Same layout as PUSH_RECV_DATA_TAG: base at 1, data at 2, type at 3.
         */
        BaseRequest_TAG(1), Data_TAG(2), Type_TAG(3);

        private final byte tag;

        SEND_DATA_REQUEST_TAG(int tag) {
            this.tag = (byte) tag;
        }

        public byte getTag() {
            return tag;
        }
    }

    /** SendDataResponse field numbers */
    public enum SEND_DATA_RESPONSE_TAG {
        /**
         * The response carries only data, at field 1.
         */
        Data_TAG(1);

        private final byte tag;

        SEND_DATA_RESPONSE_TAG(int tag) {
            this.tag = (byte) tag;
        }

        public byte getTag() {
            return tag;
        }
    }

    /** RecvDataPush field numbers */
    public enum PUSH_RECV_DATA_TAG {
        /**
         * The base push is at 1, the data bytes at 2 and the device data type at 3.
         */
        BasePush_TAG(1), Data_TAG(2), Type_TAG(3);

        private final byte tag;

        PUSH_RECV_DATA_TAG(int tag) {
            this.tag = (byte) tag;
        }

        public byte getTag() {
            return tag;
        }
    }

    /** result of WxProtocolBuffer.parseMessage */
    public enum PARSE_RESULT {
        /**
         * SUCCESS is the only value meaning the frame parsed. Every other value names the check
         * that failed.
         */
        SUCCESS("解析成功"),
        ERROR_LENGTH("数据长度错误"),
        ERROR_LENGTH_LONG("数据长度超出声明长度"),
        ERROR_HEAD("包头错误"),
        ERROR_NO_CMD("未知指令"),
        ERROR_PACKAGE_PROTOBUF_LENGTH("包体长度错误"),
        ERROR_PACKAGE_PROTOBUF_OTHER("包体解析错误");

        /**
         * Chinese text describing each outcome, returned by getDes.
         */
        private final String des;

        PARSE_RESULT(String des) {
            this.des = des;
        }

        public String getDes() {
            return des;
        }
    }
}
