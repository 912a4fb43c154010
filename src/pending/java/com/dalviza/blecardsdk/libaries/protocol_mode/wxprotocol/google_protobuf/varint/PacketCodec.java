/*
 * Builds outgoing packets and parses incoming ones for a framed protocol carried as hex text. Each
 * frame is an 8-byte header followed by a protobuf-style body; the header holds magic, version, a
 * 2-byte length, a 2-byte command id and a 2-byte sequence, which is 16 hex characters. The three
 * build methods fill a body, then set the header's length, command and sequence, taking each
 * sequence from one shared static counter. parse checks, in this order, the minimum size, the
 * declared length, the leading bytes and whether the command is known, then hands the string to
 * parseResponse. parseResponse slices the header, picks a field parser by command and keeps any
 * characters past the declared length as extra data. The field parsers split the payload with
 * VarintCodec.parseAll and read each value through fieldValue; the public methods and the three
 * formatting helpers are synchronized on the class.
 */
package com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.google_protobuf.varint;

import com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.google_protobuf.model.Packet;
import com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.google_protobuf.model.header.PacketHeader;
import com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.google_protobuf.model.message.base.AuthMethodInfo;
import com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.google_protobuf.model.message.base.AuthRequest;
import com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.google_protobuf.model.message.base.BaseInfo;
import com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.google_protobuf.model.message.base.DataRequest;
import com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.google_protobuf.model.message.base.DeviceDataInfo;
import com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.google_protobuf.model.message.base.ResponseBase;
import com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.google_protobuf.model.message.AuthInfo;
import com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.google_protobuf.model.message.AuthResponse;
import com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.google_protobuf.model.message.DeviceInfo;
import com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.google_protobuf.model.message.InitResponse;
import com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.google_protobuf.model.message.DataPush;
import com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.google_protobuf.model.message.DeviceBindInfo;
import com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.google_protobuf.model.message.fieldtypes.BytesField;
import com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.google_protobuf.model.message.fieldtypes.CodeField;
import com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.google_protobuf.model.message.fieldtypes.IntegerField;
import com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.google_protobuf.model.common.Constants;
import com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.google_protobuf.model.common.ParsedPacket;
import com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.google_protobuf.model.common.WxEm;
import com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.google_protobuf.util.BlankChecker;
import com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.google_protobuf.varint.field.ParsedField;

import java.util.List;

/**
 * 将收到的数据包解析成可读类及根据需求状态生成响应包
 * <p> 完成数据交换
 */
public class PacketCodec {

    /**
     * Shared by all three build methods and incremented before use, so the first packet built gets
     * 0001; only the class lock held by the synchronized methods guards it.
     */
    private static short sequence = 0;

    /**
     * 推送数据包
     */
    public static synchronized Packet<DataPush> buildDataPush(DataRequest request, BytesField data, WxEm.EmDeviceDataType dataType){
        PacketHeader header = new PacketHeader();
        DataPush body = new DataPush(request, data);
        // A null dataType skips the setter, so the body keeps whatever its constructor gave it.
        if(dataType != null){
            body.setDataType(dataType);
        }
        // Length is measured after the optional data type is set so that it counts the final body:
        // the body text is read as hex, and 16 characters for the header are added before halving,
        // e.g. a 20-character body gives (20+16)/2 = 18, written 0012.
        header.length = lengthHex(body.toString());
        header.cmdId = cmdHex(WxEm.EmCmdID.ECI_PUSH_RECV_DATA);
        header.sequence = nextSequence();
        return new Packet<DataPush>(header, body);
    }

    /**
     * 授权结果
     */
    public static synchronized Packet<AuthResponse> buildAuthResponse(AuthRequest request, BytesField authErrCode){
        PacketHeader header = new PacketHeader();
        AuthResponse body = new AuthResponse(request, authErrCode);
        // Measured from the finished body exactly as in buildDataPush, so the header length covers
        // the error code built into the body.
        header.length = lengthHex(body.toString());
        header.cmdId = cmdHex(WxEm.EmCmdID.ECI_RESP_AUTH);
        header.sequence = nextSequence();
        return new Packet<AuthResponse>(header, body);
    }

    /**
     * 初始化响应
     */
    public static synchronized Packet<InitResponse> buildInitResponse(AuthRequest authRequest , CodeField status
            , CodeField language, String model, WxEm.EmInitScence initSence
            , String os, String platformType, WxEm.EmPlatformType oEmPlatformType
            , String time, String timeString, String timeZone, String userNickName){

        PacketHeader header = new PacketHeader();
        InitResponse body = new InitResponse(authRequest, status, language);
        // Each optional value is applied only when non-null, and every setter runs before the
        // length is measured further down; any new optional field must be set above that point or
        // the header length will not count it.
        if(model != null){
            body.setModel(model);
        }
        if(initSence != null){
            body.setInitScence(initSence);
        }
        if(os != null){
            body.setOs(os);
        }
        if(platformType != null){
            // The String platformType goes to setPlatformName, while the enum oEmPlatformType goes
            // to setPlatformType.
            body.setPlatformName(platformType);
        }
        if(oEmPlatformType != null){
            body.setPlatformType(oEmPlatformType);
        }
        if(time != null){
            body.setTime(time);
        }
        if(timeString != null){
            body.setTimeString(timeString);
        }
        if(timeZone != null){
            body.setTimeZone(timeZone);
        }
        if(userNickName != null){
            body.setUserNickName(userNickName);
        }
        header.length = lengthHex(body.toString());
        header.cmdId = cmdHex(WxEm.EmCmdID.ECI_RESP_INIT);
        header.sequence = nextSequence();
        return new Packet<InitResponse>(header, body);
    }

    /**
     * 命令字转换
     */
    private static synchronized String cmdHex(WxEm.EmCmdID cmd){
        // Writes the code as four zero-padded lowercase hex digits to fill the 2-byte header slot,
        // e.g. a code of 10001 becomes 2711; codes must lie in 0..65535 to stay four digits.
        return String.format("%04x", cmd.getCode()); // 长度为2字节
    }

    /**
     * 长度转换
     */
    private static synchronized String lengthHex(String protobufHex){
        // 消息长度, 长度为2字节
        return String.format("%04x", ((protobufHex.length() + 16) / 2));
    }

    /**
     * 请求sequence自增, 长度为2字节
     */
    private static synchronized String nextSequence(){
        // Short arithmetic wraps from 32767 to -32768, and Formatter prints a negative Short by
        // adding 2^16, so the hex runs 7fff, 8000 ... ffff and then returns to 0000.
        sequence ++;
        return String.format("%04x", sequence);
    }


    //----------------------------------------------------------------------------------------------------------------------------------

    /**
     * 解析传来的数据成可读性类
     */
    public static synchronized ParsedPacket parse(final String packet){

        // 请求包转大写
        String requestPack = packet.toUpperCase();

        ParsedPacket returnData = new ParsedPacket();

        // The raw data stored is the upper-cased copy, not the caller's original string.
        returnData.setRawData(requestPack);

        // 1.检查单片最少包长度
        if(requestPack.length() <= 16){
            // Sixteen hex characters is the header alone, so a frame with no body is rejected
            // along with anything shorter; passing this test also gives the later header checks
            // enough characters for their substring calls.
            returnData.setResult(                             Constants.PARSE_RESULT.ERROR_LENGTH);
        }else {
            // 2.检查包头是否完整
            if(hasValidLength(packet)){

                // 3.检查报文头是否规范
                if (requestPack.startsWith("FE01")) {

                    // 4.检查是否为已知报文类型
                    if(isKnownCommand(requestPack)){

                        // 5.检查解析报文是否出现异常(包括数据长度是否完整、数据是否错位、protoBuf消息体结构是否规范)
                        Packet<ResponseBase> responseBodyPacket = null;
                        // Exceptions from slicing or field parsing become result codes instead of
                        // escaping; a StringIndexOutOfBoundsException arises, for instance, when
                        // the declared length is under 8, since the payload end then falls before
                        // index 16 (declared 5 asks for substring(16, 10)).
                        try{
                            responseBodyPacket = parseResponse(requestPack);
                        }catch (Exception e){
                            e.printStackTrace();
                            if(e instanceof java.lang.StringIndexOutOfBoundsException){
                                returnData.setResult(                 Constants.PARSE_RESULT.ERROR_PACKAGE_PROTOBUF_LENGTH);
                            }else {
                                // Other failures, such as a NumberFormatException from a parseInt
                                // call inside a field parser, are reported here.
                                returnData.setResult(                 Constants.PARSE_RESULT.ERROR_PACKAGE_PROTOBUF_OTHER);
                            }
                            return returnData;
                        }
                        // Null means the command is not one of the three that parseResponse
                        // handles, or the matching field parser did not find its required fields.
                        if(responseBodyPacket == null){
                            returnData.setResult(                     Constants.PARSE_RESULT.ERROR_PACKAGE_PROTOBUF_OTHER);
                            return returnData;
                        }
                        returnData.setPacket(responseBodyPacket);


                        // 6.检查单片包的数据部分长度是否超过规定长度
                        if(BlankChecker.isBlank(returnData.getPacket().getExtraData())){
                            // 7.将解析成功的可读性数据类返回
                            returnData.setResult(                     Constants.PARSE_RESULT.SUCCESS);
                        }else{
                            // Characters past the declared length are kept as extra data, and any
                            // at all gives this result, e.g. a declared 0x000C (24 hex characters)
                            // in a 28-character string leaves 4 extra; the parsed packet stays
                            // attached even so.
                            returnData.setResult(                     Constants.PARSE_RESULT.ERROR_LENGTH_LONG);
                        }
                    }else{
                        returnData.setResult(                         Constants.PARSE_RESULT.ERROR_NO_CMD);
                    }
                } else {
                    returnData.setResult(                             Constants.PARSE_RESULT.ERROR_HEAD);
                }
            }else {
                // Reached when the string holds fewer bytes than the header declares, e.g. a
                // declared 0x0014 (20 bytes) with only 36 hex characters (18 bytes).
                returnData.setResult(                                 Constants.PARSE_RESULT.ERROR_LENGTH);
            }
        }
        return returnData;
    }

    private static Packet<ResponseBase> parseResponse(String responsePacket){
        // 固定包头部分
        PacketHeader header = new PacketHeader();
        header.magic = responsePacket.substring(0, 2);
        header.version = responsePacket.substring(2, 4);
        header.length = responsePacket.substring(4, 8);
        header.cmdId = responsePacket.substring(8, 12);
        header.sequence = responsePacket.substring(12, 16);

        // The command becomes a decimal string to match the switch labels, e.g. hex 2711 gives
        // 10001. The payload then runs from character 16 up to twice the declared length, and
        // everything after it is extra; parse has already checked that the string holds at least
        // the declared bytes, so the extra slice cannot start past the end.
        String cmd = String.valueOf(Integer.parseInt(header.cmdId, 16));
        // 超出包长度的剩余数据
        String reqPacketData = responsePacket.substring(Integer.parseInt(header.length, 16) * 2);

        // protoBuf部分
        String responsePacketData = String.valueOf(responsePacket.substring(16, (Integer.parseInt(header.length, 16) * 2)));

        Packet<ResponseBase> responseBodyPacket = null;
        ResponseBase resObj;

        // Only these three command values produce a body; any other, even one listed in
        // WxEm.knownCmdIds, yields null.
        switch (cmd) {
            case "10001":
                resObj = parseAuthInfo(responsePacketData);
                break;
            case "10002":
                resObj = parseDeviceBindInfo(responsePacketData);
                break;
            case "10003":
                resObj = parseDeviceInfo(responsePacketData);
                break;
            default:
                resObj = null;
                break;
        }
        if(resObj != null){
            responseBodyPacket = new Packet<ResponseBase>(header, resObj);
            // Extra data is recorded even when empty so that parse can test it for blankness.
            responseBodyPacket.setExtraData(reqPacketData);
        }
        return responseBodyPacket;
    }

    /**
     * Returns null when the payload has no fields or no field number 1. Field 1 only marks
     * presence: its value is never read and BaseInfo gets 0. Other field numbers are ignored, and
     * a repeated number overwrites the earlier one.
     */
    private static DeviceInfo parseDeviceInfo(String payload){
        DeviceInfo oResponseContent = null;
        List<ParsedField> fields = VarintCodec.parseAll(payload);

        // only require 1 field: BaseResponse
        if (fields != null && fields.size() >= 1) {
            String fieldValueHex;

            BaseInfo baseResponse = null;
            BytesField feature = null;
            BytesField memberCount = null;

            for (int i=0; i<fields.size(); i++) {
                ParsedField field = fields.get(i);

                switch (field.key.fieldNumber){
                    case 1:
                        baseResponse = new BaseInfo(0, field.key.wireType, field.key.fieldNumber);
                        break;
                    case 2:
                        fieldValueHex = fieldValue(field);
                        // The value text is compared with the decimal text of each filter code, so
                        // feature is kept only when the value reads exactly as one of these seven
                        // numbers; otherwise it stays null and DeviceInfo is built without it.
                        boolean isFeature = Byte.toString(WxEm.EmInitRespFieldFilter.EIRFF_model.getCode()).equalsIgnoreCase(fieldValueHex)
                                || Byte.toString(WxEm.EmInitRespFieldFilter.EIRFF_os.getCode()).equalsIgnoreCase(fieldValueHex)
                                || Byte.toString(WxEm.EmInitRespFieldFilter.EIRFF_platformType.getCode()).equalsIgnoreCase(fieldValueHex)
                                || Byte.toString(WxEm.EmInitRespFieldFilter.EIRFF_time.getCode()).equalsIgnoreCase(fieldValueHex)
                                || Byte.toString(WxEm.EmInitRespFieldFilter.EIRFF_timeString.getCode()).equalsIgnoreCase(fieldValueHex)
                                || Byte.toString(WxEm.EmInitRespFieldFilter.EIRFF_timeZone.getCode()).equalsIgnoreCase(fieldValueHex)
                                || Byte.toString(WxEm.EmInitRespFieldFilter.EIRFF_userNickName.getCode()).equalsIgnoreCase(fieldValueHex);
                        if (isFeature) {
                            feature = new BytesField(fieldValueHex, 1, field.key.fieldNumber);
                        }
                        break;
                    case 3:
                        fieldValueHex = fieldValue(field);
                        // Blank values, including the empty string fieldValue returns on a decode
                        // error, are treated as absent.
                        if(!BlankChecker.isBlank(fieldValueHex)) {
                            memberCount = new BytesField(fieldValueHex, 1, field.key.fieldNumber);
                        }
                        break;
                }
            }
            if(baseResponse != null){
                oResponseContent = new DeviceInfo(baseResponse, feature, memberCount);
            }
        }
        return oResponseContent;
    }

    /**
     * Needs at least two parsed fields, a field 1 and a non-blank field 2; otherwise it returns
     * null, and field 3 alone never produces a result.
     */
    private static DeviceBindInfo parseDeviceBindInfo(String payload){
        DeviceBindInfo oResponseContent = null;
        List<ParsedField> fields = VarintCodec.parseAll(payload);

        // require at least 2 fields
        if (fields != null && fields.size() >= 2) {
            String fieldValueHex;

            BaseInfo baseResponse = null;
            BytesField authContent = null;
            DeviceDataInfo deviceData = null;

            for (int i=0; i<fields.size(); i++) {
                ParsedField field = fields.get(i);

                switch (field.key.fieldNumber){
                    case 1:
                        baseResponse = new BaseInfo(0, field.key.wireType, field.key.fieldNumber);
                        break;
                    case 2:
                        fieldValueHex = fieldValue(field);
                        if(!BlankChecker.isBlank(fieldValueHex)) {
                            authContent = new BytesField(fieldValueHex, 0, field.key.fieldNumber);
                        }
                        break;
                    case 3:
                        fieldValueHex = fieldValue(field);
                        if(!BlankChecker.isBlank(fieldValueHex)) {

                            // The value is read as hex and matched against three device data type
                            // codes. An unmatched value leaves deviceData as it was, and a non-hex
                            // value throws NumberFormatException, which parse catches.
                            if (WxEm.EmDeviceDataType.EDDT_manufatureSvr.getCode() == Integer.parseInt(fieldValueHex,16)) {
                                deviceData = new DeviceDataInfo(field.key.wireType, field.key.fieldNumber, 1, WxEm.EmDeviceDataType.EDDT_manufatureSvr);
                            }else if (WxEm.EmDeviceDataType.EDDT_wxWristBand.getCode() == Integer.parseInt(fieldValueHex,16)) {
                                deviceData = new DeviceDataInfo(field.key.wireType, field.key.fieldNumber, 1, WxEm.EmDeviceDataType.EDDT_wxWristBand);
                            }else if (WxEm.EmDeviceDataType.EDDT_wxDeviceHtmlChatView.getCode() == Integer.parseInt(fieldValueHex,16)) {
                                deviceData = new DeviceDataInfo(field.key.wireType, field.key.fieldNumber, 1, WxEm.EmDeviceDataType.EDDT_wxDeviceHtmlChatView);
                            }
                        }
                        break;
                }
                // The result is rebuilt on every pass once fields 1 and 2 are present, so the
                // final build includes a deviceData found anywhere in the payload, before or after
                // them.
                if(baseResponse != null && authContent != null){
                    oResponseContent = new DeviceBindInfo(baseResponse, authContent, deviceData);
                }
            }
        }
        return oResponseContent;
    }

    /**
     * Needs at least four parsed fields, including fields 1, 3 and 4 and a field 5 whose value is
     * recognised; fields 2, 6 and 7 are optional.
     */
    private static AuthInfo parseAuthInfo(String payload){
        AuthInfo oResponseContent = null;
        List<ParsedField> fields = VarintCodec.parseAll(payload);

        // only require 4 field: as follow
        if (fields != null && fields.size() >= 4) {
            String fieldValueHex;

            BaseInfo baseResponse = null;
            IntegerField authUin = null;
            IntegerField authStartPos = null;
            AuthMethodInfo authProto = null;
            BytesField aucKey = null;
            BytesField authBuffer = null;

            for (int i=0; i<fields.size(); i++) {
                ParsedField field = fields.get(i);

                switch (field.key.fieldNumber){
                    case 1:
                        baseResponse = new BaseInfo(0, field.key.wireType, field.key.fieldNumber);
                        break;
                    case 2:
                        fieldValueHex = fieldValue(field);
                        if(!BlankChecker.isBlank(fieldValueHex)) {
                            // Fields 2 and 6 both write aucKey, so whichever appears later in the
                            // payload wins.
                            aucKey = new BytesField(fieldValueHex, 1, field.key.fieldNumber);
                        }
                        break;
                    case 3:
                        fieldValueHex = fieldValue(field);
                        if(!BlankChecker.isBlank(fieldValueHex)) {
                            authUin = new IntegerField(fieldValueHex, 0, field.key.fieldNumber);
                        }
                        break;
                    case 4:
                        fieldValueHex = fieldValue(field);
                        if(!BlankChecker.isBlank(fieldValueHex)) {
                            authStartPos = new IntegerField(fieldValueHex, 0, field.key.fieldNumber);
                        }
                        break;
                    case 5:
                        fieldValueHex = fieldValue(field);
                        if(!BlankChecker.isBlank(fieldValueHex)) {
                            // Only the md5 and macNoEncrypt encrypt values are recognised; any
                            // other leaves authProto null, which makes the whole result null.
                            if (WxEm.EmAuthMethod.EAM_md5.getEncrypt() == Integer.parseInt(fieldValueHex,16)) {
                                authProto = new AuthMethodInfo(field.key.wireType, field.key.fieldNumber, 0, WxEm.EmAuthMethod.EAM_md5);
                            }else if (WxEm.EmAuthMethod.EAM_macNoEncrypt.getEncrypt() == Integer.parseInt(fieldValueHex,16)) {
                                authProto = new AuthMethodInfo(field.key.wireType, field.key.fieldNumber, 0, WxEm.EmAuthMethod.EAM_macNoEncrypt);
                            }
                        }
                        break;
                    case 6:
                        fieldValueHex = fieldValue(field);
                        if(!BlankChecker.isBlank(fieldValueHex)) {
                            aucKey = new BytesField(fieldValueHex, 1, field.key.fieldNumber);
                        }
                        break;
                    case 7:
                        fieldValueHex = fieldValue(field);
                        if(!BlankChecker.isBlank(fieldValueHex)) {
                            authBuffer = new BytesField(fieldValueHex, 1, field.key.fieldNumber);
                        }
                        break;
                }
            }
            if(baseResponse != null && authUin != null && authStartPos != null && authProto != null){
                oResponseContent = new AuthInfo(baseResponse, authUin, authStartPos, authProto, aucKey, null, authBuffer);
            }
        }
        return oResponseContent;
    }

    /**
     * Varint-typed values (valueType 0) are decoded through VarintCodec, and others are returned
     * as stored. A decode failure is printed and turned into an empty string, which every caller
     * ends up treating as a missing field.
     */
    private static String fieldValue(ParsedField field){
        String hex;
        try {
            if (field.valueType == 0) {
                // decode varint value
                hex = VarintCodec.decode(field.value , true);
            } else {
                hex = field.value;
            }

        } catch (Exception e) {
            hex = "";
            e.printStackTrace();
        }
        return hex;
    }

    // 检查数据包总长度是否完整
    private static boolean hasValidLength(String packet){

        // Works on the caller's original string, since case does not matter for hex parsing;
        // odd-length input is halved with rounding down, so a trailing half byte never counts
        // toward the real length.
        int headerPackLength = 0;
        int realPackLength;

        // 包头中声明的整包长度
        headerPackLength = Integer.parseInt(packet.substring(4,8), 16);

        // 实际整包长度, 2个十六进制代表一个字节
        realPackLength = packet.length() / 2 ;

        // 比较实际长度是否不小于包头声明的长度
        return realPackLength >= headerPackLength;
    }

    // 是否为已知命令字
    private static boolean isKnownCommand(String packet){
        String requestPackCmd;

        boolean isKnowRequest = false;
        String[] knowsCmdList = WxEm.knownCmdIds;
        // 命令字, 长度为2个字节
        requestPackCmd = packet.substring(8, 12);
        for (String s : knowsCmdList) {
            // The list holds decimal strings while the frame holds hex, so both sides are
            // converted to int before comparing, e.g. 2711 and "10001" match.
            if (Integer.parseInt(requestPackCmd, 16) == Integer.parseInt(s)) {
                isKnowRequest = true;
                break;
            }
        }
        return isKnowRequest;
    }


}
