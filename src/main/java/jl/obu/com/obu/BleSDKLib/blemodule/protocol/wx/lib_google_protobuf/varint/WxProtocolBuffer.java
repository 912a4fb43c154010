/*
 * Builds and parses hex-string frames that carry protobuf-style bodies behind an 8-byte header of
 * prefix, version, a 4-hex-digit total byte length stored in `command`, a 4-hex-digit command id
 * stored in `subCommand`, and a 4-hex-digit sequence stored in `payload`. The public build methods
 * render a message with toString, size the header from that text and stamp it with the next value
 * of a shared static counter. `parseMessage` validates the header, then `parsePacket` slices out
 * the body, dispatches on the command id to one per-message parser, and wraps the result in a
 * `Packet`. Each per-message parser decodes the body with `VarintCodec.decodeAll` and picks items
 * by field number through `readFieldValue`. All public methods are static synchronized, so they
 * share the class lock and the counter.
 */
package jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.varint;

import android.util.Log;

import java.util.List;

import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.Packet;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.common.Constants.PARSE_RESULT;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.common.ParsedFrame;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.common.WxEm;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.common.WxEm.EmAuthMethod;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.common.WxEm.EmCmdID;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.common.WxEm.EmDeviceDataType;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.common.WxEm.EmInitScence;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.common.WxEm.EmPlatformType;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.frame.FrameHeader;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.message.AuthRequest;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.message.AuthResponse;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.message.InitResponse;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.message.PushRecvData;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.message.SendDataRequest;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.message.TripleMessage;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.message2.AuthMessage;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.message2.CompositeMessage;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.message2.DeviceDataMessage;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.message2.EmbeddedMessage;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.message2.EmptyMessage;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.message2.LengthPrefixedMessage;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.message2.PlatformMessage;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.message2.SceneMessage;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.field.BytesField;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.field.Int32Field;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.field.StringField;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.field.Uint32Field;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.strutil.StringUtils;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.varint.field.ProtoItem;

/**
 * Stateless apart from the sequence counter; every entry point is a static method, and no instance
 * is used by the shown code.
 */
public class WxProtocolBuffer {

  //每一次请求+1
  private static short sequence;

  /**
   * Checks run in a fixed order, and the first failing check sets the result: length over 16 hex
   * chars, declared length, the FE01 start, then the command id. Only then is the body decoded.
   * Each step reads substrings that the earlier length check guarantees exist.
   */
  public static synchronized ParsedFrame parseMessage(String data) {
    // Builders emit lowercase hex via `%04x`, and the header fields and the `FE01` check are
    // compared in uppercase, so the input is normalised first.
    data = data.toUpperCase();
    ParsedFrame frame = new ParsedFrame();
    frame.setRawHex(data);
    if (data.length() > 16) {//先判断数据长度，不超过头部长度的不解析
      // The declared length at hex chars 4..8 is parsed with `Integer.parseInt(..., 16)`. A
      // non-hex character there throws `NumberFormatException` out of this method, because only
      // `parsePacket` is wrapped in try/catch.
      if (isLengthValid(data)) {//验证实际数据长度不小于包中声明的长度
        if (data.startsWith("FE01")) {//验证头部
          // The command id at hex chars 8..12 must appear in `WxEm.knownCommands` before any body
          // parsing is attempted.
          if (isCmdKnown(data)) {//验证是否为已知的指令
            Packet<EmbeddedMessage> packet = null;
            try {
              // Can throw when the declared length is under 8 bytes, since `substring(16,
              // length*2)` then has its end before its start. It also throws when a field value is
              // not valid hex for a parser that calls `parseInt`.
              packet = parsePacket(data);
              frame.setPacket(packet);
            } catch (Exception e) {
              e.printStackTrace();
              // Index failures come from `substring` calls sized by the declared length. Anything
              // else, such as a `NumberFormatException` from a field value, is reported as the
              // generic protobuf error.
              if (e instanceof StringIndexOutOfBoundsException) {
                frame.setResult(PARSE_RESULT.ERROR_PACKAGE_PROTOBUF_LENGTH);
              } else {
                frame.setResult(PARSE_RESULT.ERROR_PACKAGE_PROTOBUF_OTHER);
              }
              return frame;
            }
            // A null packet means the command id passed `isCmdKnown` but either has no case in
            // `parsePacket`'s switch or its parser found too few items or missing required fields.
            if (packet == null) {
              frame.setResult(PARSE_RESULT.ERROR_PACKAGE_PROTOBUF_OTHER);
            } else if (StringUtils.isEmpty(packet.getSignature())) {
              // An empty signature means the string ended exactly at the declared length. For
              // example, header `000C` (12 bytes) with a 24-char input leaves `substring(24)`
              // empty.
              frame.setResult(PARSE_RESULT.SUCCESS);
            } else {
              // Extra characters after the declared length make the signature non-empty. The
              // packet is still attached to the frame, but the result reports the frame as too
              // long.
              frame.setResult(PARSE_RESULT.ERROR_LENGTH_LONG);
            }
          } else {
            frame.setResult(PARSE_RESULT.ERROR_NO_CMD);
          }
        } else {
          frame.setResult(PARSE_RESULT.ERROR_HEAD);
        }
      } else {
        frame.setResult(PARSE_RESULT.ERROR_LENGTH);
      }
    } else {
      frame.setResult(PARSE_RESULT.ERROR_LENGTH);
    }
    return frame;
  }

  /**
   * Renders the enum's numeric code as four lowercase hex digits; a code of 10001, for example,
   * becomes `2711`.
   */
  private static synchronized String cmdIdToHex(EmCmdID cmdID) {
    return String.format("%04x", cmdID.getCode());
  }

  /**
   * Pre-increments the shared static short, so the first frame built gets `0001`. Every build call
   * consumes a number whether or not the packet is sent. After 32767 the short wraps negative, and
   * `%04x` on a negative Short adds 2^16, so -32768 prints as `8000`.
   */
  private static synchronized String nextSequence() {
    return String.format("%04x", ++sequence);
  }

  /**
   * Returns the total frame size in bytes as four hex digits: body hex length plus the 16-char
   * header, halved. An 8-char body gives (8 + 16) / 2 = 12, i.e. `000c`. The argument must be the
   * exact hex body, since its char count is what gets measured.
   */
  private static synchronized String lengthToHex(String str) {
    // 加上包头（8字节，即16个十六进制字符）后换算为字节数
    final int _16 = 16;
    final int _2HEX = 2;
    return String.format("%04x", (str.length() + _16) / _2HEX);
  }

  // 设备和 App 数据传递的公共接口
  public static synchronized Packet<PushRecvData> buildPushRecvData(
      LengthPrefixedMessage lengthPrefixedMessage, BytesField bytesField,
      EmDeviceDataType emDeviceDataType) {
    FrameHeader header = new FrameHeader();
    PushRecvData pushRecvData = new PushRecvData(lengthPrefixedMessage, bytesField);
    // The data type has to be set before `toString` below, otherwise the header length would not
    // cover that field.
    if (emDeviceDataType != null) {
      pushRecvData.setDataType(emDeviceDataType);
    }
    // The rendered body string is the single source for the length field, so any later change to
    // `pushRecvData` would leave the header length stale.
    String content = pushRecvData.toString();
    header.command = lengthToHex(content);
    // The header fields are filled in the same order and meaning that `parsePacket` reads back:
    // length, then command id, then sequence.
    header.subCommand = cmdIdToHex(EmCmdID.ECI_PUSH_RECV_DATA);
    header.payload = nextSequence();
    return new Packet<>(header, pushRecvData);
  }

  /**
   * Same build steps as `buildPushRecvData`, with no optional fields: render, size, tag with the
   * auth-response command id, then take a sequence number.
   */
  public static synchronized Packet<AuthResponse> buildAuthResponse(
      CompositeMessage baseResponse, BytesField aesSessionKey) {
    FrameHeader header = new FrameHeader();
    AuthResponse authResponse = new AuthResponse(baseResponse, aesSessionKey);
    String content = authResponse.toString();
    header.command = lengthToHex(content);
    header.subCommand = cmdIdToHex(EmCmdID.ECI_RESP_AUTH);
    header.payload = nextSequence();
    return new Packet<>(header, authResponse);
  }

  /**
   * Same build steps as the other builders, tagged with the init-request command id. The three
   * parts are handed to `TripleMessage` unchanged.
   */
  public static synchronized Packet<TripleMessage> buildInitRequest(
      EmptyMessage baseRequest, BytesField deviceInfoFields, BytesField sessionKey) {
    FrameHeader header = new FrameHeader();
    TripleMessage initRequest = new TripleMessage(baseRequest, deviceInfoFields, sessionKey);
    String content = initRequest.toString();
    header.command = lengthToHex(content);
    header.subCommand = cmdIdToHex(EmCmdID.ECI_REQ_INIT);
    header.payload = nextSequence();
    return new Packet<>(header, initRequest);
  }

  /**
   * Each optional argument left null is simply not set on the response. All setters run before the
   * body is rendered, so the computed length covers every field that was supplied.
   */
  public static synchronized Packet<InitResponse> buildInitResponse(CompositeMessage baseResponse,
      Uint32Field echoKeyLow32, Uint32Field echoKeyHigh32, String dev,
      EmInitScence emIdinitBLESceneUnactive,
      String SyncSecondNum, String userNickName,
      EmPlatformType platformType, String model,
      String os, String time, String timeZone) {
    FrameHeader frameHeader = new FrameHeader();
    InitResponse initResponse = new InitResponse(baseResponse, echoKeyLow32, echoKeyHigh32);
    if (dev != null) {
      initResponse.setChallengeAnswer(dev);
    }
    if (emIdinitBLESceneUnactive != null) {
      initResponse.setInitScene(emIdinitBLESceneUnactive);
    }
    if (SyncSecondNum != null) {
      initResponse.setAutoSyncMaxDurationSecond(SyncSecondNum);
    }
    if (userNickName != null) {
      initResponse.setUserNickName(userNickName);
    }
    if (platformType != null) {
      initResponse.setPlatformType(platformType);
    }
    if (model != null) {
      initResponse.setModel(model);
    }
    if (os != null) {
      initResponse.setOs(os);
    }
    if (time != null) {
      initResponse.setTime(time);
    }
    if (timeZone != null) {
      initResponse.setTimeZone(timeZone);
    }
    // Rendering happens only after all optional setters, because the header length is derived from
    // this exact string.
    String content = initResponse.toString();
    frameHeader.command = lengthToHex(content);
    frameHeader.subCommand = cmdIdToHex(EmCmdID.ECI_RESP_INIT);
    frameHeader.payload = nextSequence();
    return new Packet<InitResponse>(frameHeader, initResponse);
  }

  /**
   * Reads the header at fixed hex offsets 0-2, 2-4, 4-8, 8-12 and 12-16. It takes the body as
   * chars 16 up to twice the declared byte length, and keeps whatever follows as the signature.
   * Returns null when the command id has no case here or the chosen parser returns null.
   */
  private static Packet<EmbeddedMessage> parsePacket(String data) throws Exception {
    FrameHeader header = new FrameHeader();
    header.prefix = data.substring(0, 2);
    header.version = data.substring(2, 4);
    // These four hex digits are the declared total byte length, the same value `lengthToHex`
    // writes and `isLengthValid` checks.
    header.command = data.substring(4, 8);
    header.subCommand = data.substring(8, 12);
    header.payload = data.substring(12, 16);
    final int _16 = 16;
    EmbeddedMessage message = null;
    // 包体位于16个字符的包头之后，声明长度之外的部分作为多余数据保留
    String signature = data.substring(Integer.parseInt(header.command, 16) * 2);
    // Header `000C` gives `substring(16, 24)`: an 8-char (4-byte) body. A declared length below 8
    // makes the end index fall before 16 and throws `StringIndexOutOfBoundsException`.
    String path = data.substring(_16, (Integer.parseInt(header.command, 16) * 2));
    // The hex command id is turned into its decimal string before matching. For example, `2711` is
    // 10001, which selects `parseAuthInfo`.
    switch (String.valueOf(Integer.parseInt(header.subCommand, 16))) {
      case "10001":
        message = parseAuthInfo(path);
        break;
      case "10002":
        message = parseDeviceAttach(path);
        break;
      case "10003":
        message = parseDeviceInfo(path);
        break;
      case "20001":
        message = parseAuthResponse(path);
        Log.e("WxProtocolBuffer", "parseWxModel ECI_RESP_AUTH: 20001");
        break;
      case "20003":
        message = parseInitResponse(path);
        Log.e("WxProtocolBuffer", "parseWxModel ECI_RESP_INIT: 20003");
        break;
      case "30001":
        message = parsePushRecvData(path);
        Log.e("WxProtocolBuffer", "parseWxModel ECI_PUSH_RECV_DATA: 30001");
        break;
      default:
        break;
    }
    Packet<EmbeddedMessage> packet = null;
    // The signature is only recorded when a message was built, so a null return carries no
    // trailing data back to `parseMessage`.
    if (message != null) {
      packet = new Packet<>(header, message);
      packet.setSignature(signature);
    }
    return packet;
  }

  /**
   * Needs at least one decoded item and succeeds only if field 1 is present. Fields 2 and 3 are
   * optional and may stay null in the result. If a field number repeats, the later item overwrites
   * the earlier one.
   */
  private static TripleMessage parseDeviceInfo(String bodyPath) throws Exception {
    TripleMessage tripleMessage = null;
    List<ProtoItem> protoItems = VarintCodec.decodeAll(bodyPath);
    if (protoItems != null && protoItems.size() >= 1) {
      EmptyMessage emptyMessage = null;
      BytesField bytesFieldDeviceInfo = null;
      BytesField bytesFieldAesSessionKey = null;
      for (int i = 0; i < protoItems.size(); i++) {
        ProtoItem protoItem = protoItems.get(i);
        switch (protoItem.field.fieldNumber) {//公共字段
          case 1:
            // Field 1's content is not read; only its wire type and field number are copied into
            // an `EmptyMessage`.
            emptyMessage = new EmptyMessage(0, protoItem.field.wireType, protoItem.field.fieldNumber);
            break;
          case 2:
            String value = readFieldValue(protoItem);
            // Field 2 is kept only when its value string equals the decimal text of one of the
            // listed `EmInitRespFieldFilter` codes. Any other value leaves the device info null
            // without failing the parse.
            if (Byte.toString(WxEm.EmInitRespFieldFilter.EIRFF_model.getCode()).equals(value)
                || Byte.toString(WxEm.EmInitRespFieldFilter.EIRFF_os.getCode()).equals(value)
                || Byte.toString(WxEm.EmInitRespFieldFilter.EIRFF_platformType.getCode()).equals(value)
                || Byte.toString(WxEm.EmInitRespFieldFilter.EIRFF_time.getCode()).equals(value)
                || Byte.toString(WxEm.EmInitRespFieldFilter.EIRFF_timeString.getCode()).equals(value)
                || Byte.toString(WxEm.EmInitRespFieldFilter.EIRFF_timeZone.getCode()).equals(value)
                || Byte.toString(WxEm.EmInitRespFieldFilter.EIRFF_userNickName.getCode()).equals(value)) {
              bytesFieldDeviceInfo = new BytesField(value, 1, protoItem.field.fieldNumber);
            }
            break;
          case 3:
            String str = readFieldValue(protoItem);
            if (!StringUtils.isEmpty(str)) {
              bytesFieldAesSessionKey = new BytesField(str, 1, protoItem.field.fieldNumber);
            }
            break;
          default:
            break;
        }
      }
      // Without field 1 the whole body is rejected, even if fields 2 and 3 were read.
      if (emptyMessage != null) {
        tripleMessage =
            new TripleMessage(emptyMessage, bytesFieldDeviceInfo, bytesFieldAesSessionKey);
      }
    }
    return tripleMessage;
  }

  /**
   * Needs at least two items. The result is rebuilt after every item once fields 1 and 2 have been
   * seen, so a field 3 that appears later is still picked up. The final object reflects the last
   * iteration.
   */
  private static SendDataRequest parseDeviceAttach(String bodyPath) throws Exception {
    List<ProtoItem> protoItems = VarintCodec.decodeAll(bodyPath);
    EmptyMessage emptyMessage = null;
    DeviceDataMessage deviceDataMessage = null;
    BytesField bytesFieldDateType = null;
    SendDataRequest sendDataRequest = null;
    if (protoItems != null && protoItems.size() >= 2) {
      for (int i = 0; i < protoItems.size(); i++) {
        ProtoItem protoItem = protoItems.get(i);
        switch (protoItem.field.fieldNumber) {//公共字段
          case 1:
            emptyMessage = new EmptyMessage(0, protoItem.field.wireType, protoItem.field.fieldNumber);
            break;
          case 2:
            String str = readFieldValue(protoItem);
            if (!StringUtils.isEmpty(str)) {
              // Field 2 is stored with wire-type argument 0, unlike the byte fields in the other
              // parsers, which pass 1.
              bytesFieldDateType = new BytesField(str, 0, protoItem.field.fieldNumber);
            }
            break;
          case 3:
            String value = readFieldValue(protoItem);
            if (!StringUtils.isEmpty(value)) {
              // Field 3 is read as hex and matched against three device data types. An unmatched
              // code leaves the data message null, and a non-hex value throws
              // `NumberFormatException` up to `parseMessage`.
              if (EmDeviceDataType.EDDT_manufatureSvr.getCode()
                  == Integer.parseInt(value, 16)) {
                deviceDataMessage =
                    new DeviceDataMessage(
                        protoItem.field.wireType, protoItem.field.fieldNumber, 1,
                        EmDeviceDataType.EDDT_manufatureSvr);
              } else if (EmDeviceDataType.EDDT_wxWristBand.getCode()
                  == Integer.parseInt(value, 16)) {
                deviceDataMessage =
                    new DeviceDataMessage(
                        protoItem.field.wireType, protoItem.field.fieldNumber, 1,
                        EmDeviceDataType.EDDT_wxWristBand);
              } else if (EmDeviceDataType.EDDT_wxDeviceHtmlChatView.getCode()
                  == Integer.parseInt(value, 16)) {
                deviceDataMessage =
                    new DeviceDataMessage(
                        protoItem.field.wireType, protoItem.field.fieldNumber, 1,
                        EmDeviceDataType.EDDT_wxDeviceHtmlChatView);
              }
            }
            break;
          default:
            break;
        }
        // Field 3 is not required, so a request can carry a null device data message.
        if (emptyMessage != null && bytesFieldDateType != null) {
          sendDataRequest = new SendDataRequest(emptyMessage, bytesFieldDateType, deviceDataMessage);
        }
      }
    }
    return sendDataRequest;
  }

  /**
   * Needs at least four items and requires fields 1, 3, 4 and a recognised auth method in field 5.
   * The key fields 2, 6 and 7 are optional.
   */
  private static AuthRequest parseAuthInfo(String bodyPath) throws Exception {
    List<ProtoItem> protoItems = VarintCodec.decodeAll(bodyPath);
    EmptyMessage emptyMessage = null;
    Int32Field int32FieldProtoKeyType = null;
    Int32Field int32FieldProtoVersion = null;
    AuthMessage authMethodMessage = null;
    BytesField bytesFieldAuthKey = null;
    BytesField bytesFieldAuthSeed = null;
    AuthRequest authMessage = null;
    // The size check only counts items. Four items with the wrong field numbers still pass here
    // and then fail the required-field check below.
    if (protoItems != null && protoItems.size() >= 4) {
      for (int i = 0; i < protoItems.size(); i++) {
        ProtoItem protoItem = protoItems.get(i);
        String value = null;
        switch (protoItem.field.fieldNumber) {
          //公共字段
          case 1:
            emptyMessage = new EmptyMessage(0, protoItem.field.wireType, protoItem.field.fieldNumber);
            break;
          case 2:
            // Fields 2 and 6 both write the same auth key variable, so whichever of them occurs
            // later in the body is the one kept.
            value = readFieldValue(protoItem);
            if (!StringUtils.isEmpty(value)) {
              bytesFieldAuthKey = new BytesField(value, 1, protoItem.field.fieldNumber);
            }
            break;
          case 3:
            value = readFieldValue(protoItem);
            if (!StringUtils.isEmpty(value)) {
              int32FieldProtoKeyType = new Int32Field(value, 0, protoItem.field.fieldNumber);
            }
            break;
          case 4:
            value = readFieldValue(protoItem);
            if (!StringUtils.isEmpty(value)) {
              int32FieldProtoVersion = new Int32Field(value, 0, protoItem.field.fieldNumber);
            }
            break;
          case 5:
            value = readFieldValue(protoItem);
            if (!StringUtils.isEmpty(value)) {
              // The method value is parsed as hex and compared with the two `EmAuthMethod` encrypt
              // codes. Any other value leaves the method null, which then makes the whole request
              // null.
              if (EmAuthMethod.EAM_md5.getEncrypt() == Integer.parseInt(value, 16)) {
                authMethodMessage =
                    new AuthMessage(protoItem.field.wireType, protoItem.field.fieldNumber, 0,
                        EmAuthMethod.EAM_md5);
              } else if (EmAuthMethod.EAM_macNoEncrypt.getEncrypt() == Integer
                  .parseInt(value, 16)) {
                authMethodMessage =
                    new AuthMessage(protoItem.field.wireType, protoItem.field.fieldNumber, 0,
                        EmAuthMethod.EAM_macNoEncrypt);
              }
            }
            break;
          case 6:
            value = readFieldValue(protoItem);
            if (!StringUtils.isEmpty(value)) {
              bytesFieldAuthKey = new BytesField(value, 1, protoItem.field.fieldNumber);
            }
            break;
          case 7:
            value = readFieldValue(protoItem);
            if (!StringUtils.isEmpty(value)) {
              bytesFieldAuthSeed = new BytesField(value, 1, protoItem.field.fieldNumber);
            }
            break;
          default:
            break;
        }
      }
      // The sixth constructor argument is always passed as null, so no value from the body fills
      // that slot.
      if (emptyMessage != null && int32FieldProtoKeyType != null && int32FieldProtoVersion != null && authMethodMessage != null) {
        authMessage =
            new AuthRequest(emptyMessage,
                int32FieldProtoKeyType,
                int32FieldProtoVersion, authMethodMessage, bytesFieldAuthKey,
                null, bytesFieldAuthSeed);
      }
    }
    return authMessage;
  }

  /**
   * Needs at least two items and both fields 1 and 2. Field 1's bytes are ignored, and field 2
   * becomes the AES session key.
   */
  private static AuthResponse parseAuthResponse(String bodyPath) throws Exception {
    List<ProtoItem> protoItems = VarintCodec.decodeAll(bodyPath);
    CompositeMessage compositeMessage = null;
    BytesField bytesAesSessionKey = null;
    AuthResponse authResponse = null;
    if (protoItems != null && protoItems.size() >= 2) {
      for (int i = 0; i < protoItems.size(); i++) {
        ProtoItem protoItem = protoItems.get(i);
        String value;
        switch (protoItem.field.fieldNumber) {
          //公共字段
          case 1:
            // The base response is built from fixed values, version `0800` and an empty message,
            // not from the decoded field 1 contents.
            Int32Field int32FieldVersion = new Int32Field("0800", 0, (byte) 0x01);
            StringField int32FieldMessage = new StringField("", 1, (byte) 0x02);
            compositeMessage = new CompositeMessage(int32FieldVersion, int32FieldMessage, 0,
                protoItem.field.fieldNumber);
            break;
          case 2:
            value = readFieldValue(protoItem);
            // There is no emptiness check here, so a value that failed to decode (`""` from
            // `readFieldValue`) still produces a key field and a non-null response.
            bytesAesSessionKey = new BytesField(value, 1, protoItem.field.fieldNumber);
            break;
          default:
            break;
        }
      }
      if (compositeMessage != null && bytesAesSessionKey != null) {
        authResponse = new AuthResponse(compositeMessage, bytesAesSessionKey);
      }
    }
    return authResponse;
  }

  /**
   * Needs at least three items and requires field 1 plus both halves of the challenge answer in
   * fields 2 and 3. The response is built from those three parts alone.
   */
  private static InitResponse parseInitResponse(String bodyPath) throws Exception {
    List<ProtoItem> protoItems = VarintCodec.decodeAll(bodyPath);
    CompositeMessage compositeMessage = null;
    PlatformMessage platformMessage = null;
    InitResponse initResponse = null;
    Uint32Field challengeAnswerLow = null;
    Uint32Field challengeAnswerHigh = null;
    // All decoded items are still visited. A non-hex value in field 5 or 12 throws
    // `NumberFormatException`, which fails the whole parse even when fields 1-3 are fine.
    if (protoItems != null && protoItems.size() >= 3) {
      for (int i = 0; i < protoItems.size(); i++) {
        ProtoItem protoItem = protoItems.get(i);
        String value = null;
        switch (protoItem.field.fieldNumber) {
          //公共字段
          case 1:
            // As in `parseAuthResponse`, the base response uses fixed version `0800` and an empty
            // message, not the decoded field 1 bytes.
            Int32Field int32FieldVersion = new Int32Field("0800", 0, (byte) 0x01);
            StringField int32FieldMessage = new StringField("", 1, (byte) 0x02);
            compositeMessage = new CompositeMessage(int32FieldVersion, int32FieldMessage, 0,
                protoItem.field.fieldNumber);
            break;
          case 2:
            value = readFieldValue(protoItem);
            if (!StringUtils.isEmpty(value)) {
              challengeAnswerLow = new Uint32Field(value, 0, protoItem.field.fieldNumber);
            }
            break;
          case 3:
            value = readFieldValue(protoItem);
            if (!StringUtils.isEmpty(value)) {
              challengeAnswerHigh = new Uint32Field(value, 0, protoItem.field.fieldNumber);
            }
            break;
          case 4:
            value = readFieldValue(protoItem);
            if (!StringUtils.isEmpty(value)) {
              Uint32Field sessionId = new Uint32Field(value, 1, protoItem.field.fieldNumber);
            }
            break;
          case 5:
            value = readFieldValue(protoItem);
            // This value is passed to `parseInt` without an emptiness check, so an empty string
            // from a failed `readFieldValue` throws here.
            if (EmInitScence.EIS_deviceChat.getCode() == Integer.parseInt(value, 16)) {
              SceneMessage sceneMessage =
                  new SceneMessage(protoItem.field.wireType, protoItem.field.fieldNumber, 1,
                      EmInitScence.EIS_deviceChat);
            } else if (EmInitScence.EIS_autoSync.getCode() == Integer.parseInt(value, 16)) {
              SceneMessage sceneMessage =
                  new SceneMessage(protoItem.field.wireType, protoItem.field.fieldNumber, 1,
                      EmInitScence.EIS_autoSync);
            }
            break;
          case 6:
            value = readFieldValue(protoItem);
            if (!StringUtils.isEmpty(value)) {
              Uint32Field autoSyncMaxDurationSecond =
                  new Uint32Field(value, 1, protoItem.field.fieldNumber);
            }
            break;
          case 11:
            value = readFieldValue(protoItem);
            if (!StringUtils.isEmpty(value)) {
              StringField userNicknameField =
                  new StringField(value, 1, protoItem.field.fieldNumber);
            }
            break;
          case 12:
            value = readFieldValue(protoItem);
            // Same unchecked hex parse as field 5: the value must be valid hex or the parse fails.
            if (EmPlatformType.EPT_android.getCode() == Integer.parseInt(value, 16)) {
              platformMessage =
                  new PlatformMessage(protoItem.field.wireType, protoItem.field.fieldNumber, 1,
                      EmPlatformType.EPT_android);
            } else if (EmPlatformType.EPT_ios.getCode() == Integer.parseInt(value, 16)) {
              platformMessage =
                  new PlatformMessage(protoItem.field.wireType, protoItem.field.fieldNumber, 1,
                      EmPlatformType.EPT_ios);
            }
            break;
          case 13:
            value = readFieldValue(protoItem);
            if (!StringUtils.isEmpty(value)) {
              StringField platformVersionField =
                  new StringField(value, 1, protoItem.field.fieldNumber);
            }
            break;
          case 14:
            value = readFieldValue(protoItem);
            if (!StringUtils.isEmpty(value)) {
              StringField deviceModelField =
                  new StringField(value, 1, protoItem.field.fieldNumber);
            }
            break;
          case 15:
            value = readFieldValue(protoItem);
            if (!StringUtils.isEmpty(value)) {
              Uint32Field time = new Uint32Field(value, 1, protoItem.field.fieldNumber);
            }
            break;
          case 16:
            value = readFieldValue(protoItem);
            if (!StringUtils.isEmpty(value)) {
              Uint32Field timeZone =
                  new Uint32Field(value, 1, protoItem.field.fieldNumber);
            }
            break;
          case 17:
            value = readFieldValue(protoItem);
            if (!StringUtils.isEmpty(value)) {
              StringField timeString =
                  new StringField(value, 1, protoItem.field.fieldNumber);
            }
            break;
          default:
            break;
        }
      }
      // Construction needs all three of these fields; any other fields in the body do not affect
      // whether a response is returned.
      if (compositeMessage != null && challengeAnswerLow != null && challengeAnswerHigh != null) {
        initResponse =
            new InitResponse(compositeMessage, challengeAnswerLow, challengeAnswerHigh);
      }
    }
    return initResponse;
  }

  /**
   * Needs at least two items and requires fields 1 and 2. The result holds only the
   * length-prefixed header and the byte field.
   */
  private static PushRecvData parsePushRecvData(String bodyPath) throws Exception {
    List<ProtoItem> protoItems = VarintCodec.decodeAll(bodyPath);
    PushRecvData pushRecvData = null;
    String value = null;
    LengthPrefixedMessage lengthPrefixedMessage = null;
    BytesField bytesField = null;
    if (protoItems != null && protoItems.size() >= 2) {
      for (int i = 0; i < protoItems.size(); i++) {
        ProtoItem protoItem = protoItems.get(i);
        switch (protoItem.field.fieldNumber) {
          case 1:
            // Field 1's value is not read; only its field number is carried into the
            // `LengthPrefixedMessage`.
            lengthPrefixedMessage = new LengthPrefixedMessage(0, protoItem.field.fieldNumber);
            break;
          case 2:
            value = readFieldValue(protoItem);
            if (!StringUtils.isEmpty(value)) {
              bytesField = new BytesField(value, 0, protoItem.field.fieldNumber);
            }
            break;
          case 3:
            value = readFieldValue(protoItem);
            // The value is parsed as hex without an emptiness check, so an empty or non-hex field
            // 3 throws, and `parseMessage` reports the generic protobuf error.
            if (EmDeviceDataType.EDDT_manufatureSvr.getCode() == Integer.parseInt(value, 16)) {
              DeviceDataMessage deviceDataMessage =
                  new DeviceDataMessage(
                      protoItem.field.wireType, protoItem.field.fieldNumber, 1,
                      EmDeviceDataType.EDDT_manufatureSvr);
            } else if (EmDeviceDataType.EDDT_wxWristBand.getCode() == Integer
                .parseInt(value, 16)) {
              DeviceDataMessage deviceDataMessage =
                  new DeviceDataMessage(
                      protoItem.field.wireType, protoItem.field.fieldNumber, 1,
                      EmDeviceDataType.EDDT_wxWristBand);
            } else if (EmDeviceDataType.EDDT_wxDeviceHtmlChatView.getCode() == Integer
                .parseInt(value, 16)) {
              DeviceDataMessage deviceDataMessage =
                  new DeviceDataMessage(
                      protoItem.field.wireType, protoItem.field.fieldNumber, 1,
                      EmDeviceDataType.EDDT_wxDeviceHtmlChatView);
            }
            break;
          default:
            break;
        }
      }
      // Field 3 does not influence whether a result is returned; only fields 1 and 2 are required.
      if (lengthPrefixedMessage != null && bytesField != null) {
        pushRecvData = new PushRecvData(lengthPrefixedMessage, bytesField);
      }
    }
    return pushRecvData;
  }

  /**
   * Gives every parser a single way to read an item: varint items are decoded, other items pass
   * their stored string through.
   */
  private static String readFieldValue(ProtoItem protoItem) {
    String value = null;
    try {
      // Kind 0 marks a varint item, which is decoded by `VarintCodec.decodeVarint` with the flag
      // `true`. For any other kind the stored string is returned as is.
      value =
          (protoItem.kind == 0) ? VarintCodec.decodeVarint(protoItem.value, true)
              : protoItem.value;
    } catch (Exception e) {
      e.printStackTrace();
      // On a decode failure the value becomes the empty string, so callers that check
      // `StringUtils.isEmpty` skip the field instead of failing.
      value = "";
    }
    return value;
  }

  /**
   * Compares the byte count of the string with the declared length at hex chars 4..8. A string
   * longer than declared passes here and is reported later through the signature check.
   */
  private static boolean isLengthValid(String data) {//验证实际数据长度不小于包中声明的长度
    String length_s = data.substring(4, 8);
    int length_i = Integer.parseInt(length_s, 16);
    // Integer division drops a trailing half byte: 33 chars count as 16 bytes, so a declared
    // length of `0010` still passes.
    int data_size = data.length() / 2;
    return data_size >= length_i;
  }

  /**
   * Returns true as soon as the hex command id equals any known command. The known commands are
   * parsed as decimal strings, so hex `2711` matches an entry of `10001`.
   */
  private static boolean isCmdKnown(String data) {
    String cmd = data.substring(8, 12);
    for (String knownCmd : WxEm.knownCommands) {
      // The two sides use different radices, hex for the frame and decimal for the list. A
      // non-numeric entry in either throws `NumberFormatException`.
      if (Integer.parseInt(cmd, 16) == Integer.parseInt(knownCmd)) {
        return true;
      }
    }
    return false;
  }
}
