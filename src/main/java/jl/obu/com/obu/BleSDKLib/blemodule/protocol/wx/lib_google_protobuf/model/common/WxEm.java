/*
 * Defines the AirSync enum codes, starting with the command ids, together with the list of command
 * ids that a frame may carry. Each enum keeps its numeric code. Only EmDeviceDataType overrides
 * toString to give the varint hex of its code, so it can be concatenated straight into an encoded
 * message.
 */
package jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.common;

import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.varint.VarintCodec;

/**
 * AirSync enums. An enum written into a message prints as the varint hex of its code.
 */
public class WxEm {

    /** command ids (decimal) that parseMessage accepts */
    public static final String[] knownCommands = {"10001", "10002", "10003", "20001", "20002", "20003", "30001", "30002", "30003"};

    /**
     * Requests are 1000x, responses 2000x and pushes 3000x. ECI_NONE and ECI_ERR_DECODE are the
     * only codes missing from knownCommands, which has to be kept in step with this enum by hand.
     */
    public enum EmCmdID {
        ECI_NONE(0), ECI_REQ_AUTH(10001), ECI_REQ_SEND_DATA(10002), ECI_REQ_INIT(10003), ECI_RESP_AUTH(20001),
        ECI_RESP_SEND_DATA(20002), ECI_RESP_INIT(20003), ECI_PUSH_RECV_DATA(30001), ECI_PUSH_SWITCH_VIEW(30002),
        ECI_PUSH_SWITCH_BACKGROUND(30003), ECI_ERR_DECODE(29999);

        private final int code;

        EmCmdID(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    public enum EmErrorCode {
        /**
         * Error codes count down from -1.
         */
        EEC_system(-1), EEC_needAuth(-2), EEC_sessionTimeout(-3), EEC_decode(-4), EEC_deviceIsBlock(-5);

        private final int code;

        EmErrorCode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    public enum EmDeviceDataType {
        EDDT_manufatureSvr(0), EDDT_wxWristBand(1), EDDT_wxDeviceHtmlChatView(10001);

        private final int code;

        EmDeviceDataType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        @Override
        public String toString() {
            // Integer.toHexString gives hex without padding: 10001 is passed as "2711" and
            // EDDT_wxWristBand as "1".
            return VarintCodec.encodeVarint(Integer.toHexString(code));
        }
    }

    public enum EmAuthMethod {
        EAM_md5(1), EAM_macNoEncrypt(2);

        private final int encrypt;

        EmAuthMethod(int encrypt) {
            this.encrypt = encrypt;
        }

        public int getEncrypt() {
            return encrypt;
        }
    }

    public enum EmInitScence {
        EIS_deviceChat(1), EIS_autoSync(2);

        private final int code;

        EmInitScence(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    public enum EmPlatformType {
        EPT_ios(1), EPT_android(2), EPT_wp(3), EPT_s60v3(4), EPT_s60v5(5), EPT_s40(6), EPT_bb(7);

        private final int code;

        EmPlatformType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /** bits of the init request's field filter */
    public enum EmInitRespFieldFilter {
        /**
         * Each value is a single bit, so several filters can be OR-ed into one byte. All seven
         * together give 0x7f.
         */
        EIRFF_userNickName(0x1), EIRFF_platformType(0x2), EIRFF_model(0x4), EIRFF_os(0x8), EIRFF_time(0x10),
        EIRFF_timeZone(0x20), EIRFF_timeString(0x40);

        private final byte code;

        EmInitRespFieldFilter(int code) {
            // 0x40 is the largest value, so the byte cast never changes a sign.
            this.code = (byte) code;
        }

        public byte getCode() {
            return code;
        }
    }
}
