/*
 * Rebuilds wx-protocol frames from BLE packets and routes each parsed message either to the
 * compatibler's CommandHandler for auth and init messages or to Wx33Router for carried data.
 * onData starts a frame on an fe01 packet and appends any other packet, and processBuffer parses
 * once the hex text reaches the declared total length. Auth and init messages trigger requestInit,
 * replyAuth or replyInit, while data-bearing messages have their bytes forwarded only when parsing
 * reported SUCCESS. Unlike the pure dispatcher singletons, each instance owns its own buffer and
 * fetches its handler at construction.
 */
package jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.frame;

import android.util.Log;

import jl.obu.com.obu.BaseTool.common.basetool.HexCodec;
import jl.obu.com.obu.BaseTool.common.basetool.LogUtil;
import jl.obu.com.obu.BaseTool.cz.basetool.ui_work.util.log.LogPrinter;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.common.DataReceiver;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.dispatch.WxCallbackRegistry;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.command.handler.CommandHandler;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.Packet;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.common.Constants;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.common.ParsedFrame;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.message.AuthRequest;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.message.AuthResponse;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.message.InitResponse;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.message.PushRecvData;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.message.SendDataRequest;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.message.SendDataResponse;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.message.TripleMessage;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.field.BytesField;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.varint.WxProtocolBuffer;
import jl.obu.com.obu.BleSDKLib.blemodule.sdk.compatibler.CompatibilityManager;
import jl.obu.com.obu.BleSDKLib.blemodule.sdk.compatibler.ProtocolType;

/**
 * Reassembles fe01 frames and dispatches the parsed message by its body type.
 */
public class WxProtocolDispatcher implements DataReceiver {
    /**
     * True from the first packet of a frame until the frame reaches its declared length;
     * isReceiving returns it.
     */
    private boolean processing = false;
    private WxFrameBuffer buffer = new WxFrameBuffer();
    private boolean initialized;
    private String frameData = "";
    private CommandHandler protocolHandler;

    public WxProtocolDispatcher() {
        this.buffer.setTag("微信");
        // A PureWx compatibler must be registered before construction, because its getWxProtocol
        // result is fetched here once and kept.
        protocolHandler = CompatibilityManager.getInstance().getCompatibler(ProtocolType.PureWx).getWxProtocol();
        initialized = false;
        processing = false;//初始值设置为false
    }

    @Override
    public void onData(String data) {
        processing = true;
        // Input is lowercased, unlike in the uppercase pure dispatcher, so the fe01 prefix test
        // matches input in either case.
        String message = data.toLowerCase().replace(" ", "").trim();
        if (message.startsWith("fe01")) {
            buffer.reset();
            // Bytes 2-3 give the total frame length in bytes, header included; for example,
            // fe010014... declares 20 bytes, so 40 hex chars complete the frame.
            buffer.setExpectedLength(HexCodec.parseHex(message.substring(4, 8)));
            buffer.setData(message);
            buffer.logFrame(message);
            processBuffer();
        } else {
            // Non-fe01 packets are continuations; packetCount feeds only the log line.
            buffer.setPacketCount(buffer.getPacketCount() + 1);
            buffer.logFrame(message);
            buffer.setData(buffer.getData() + message);
            processBuffer();
        }
    }

    @Override
    public boolean isReceiving() {
        return processing;
    }


    private void processBuffer() {
        // Equality test: text beyond the declared length never completes, and the frame stays
        // pending until the next fe01 packet resets the buffer.
        if (buffer.getExpectedLength() == buffer.getData().length() / 2) {
            // The flag is cleared before parsing, so isReceiving is false even if the frame then
            // turns out to be invalid.
            processing = false;
            LogUtil.debug("微信协议层整包数据取完,完整数据帧为:" + buffer.getData());
            LogPrinter.getInstance().print("微信协议层整包数据取完,完整数据帧为:" + buffer.getData());
            // parseMessage receives the whole reassembled hex text, header included, and reports
            // success or failure in the ParsedFrame result.
            ParsedFrame parsedFrame = WxProtocolBuffer.parseMessage(buffer.getData());
            Packet packet = parsedFrame.getPacket();
            // Branches are tried in order and only the first matching body type is handled; a null
            // packet or an unknown body is only logged.
            if (packet == null) {
                Log.e("WxProtocolDispatcher", "非法微信协议帧: " + buffer.getData());
            } else if (packet.getBody() instanceof AuthResponse) {
                // An AuthResponse leads the handler to request init.
                handleInitRequest();
            } else if (packet.getBody() instanceof InitResponse) {
                handleInitResponse();
            } else if (packet.getBody() instanceof PushRecvData) {
                handleClientSend(parsedFrame);
            } else if (packet.getBody() instanceof SendDataResponse) {
                handleServerResponse(parsedFrame);
            } else if (packet.getBody() instanceof AuthRequest) {
                handleAuthRequest((AuthRequest)packet.getBody());
            } else if (packet.getBody() instanceof TripleMessage) {
                handleDataResponse((TripleMessage)packet.getBody());
                // The registry callback fires after replyInit returns, and only if one is set at
                // that moment.
                WxCallbackRegistry.EventCallback callback = WxCallbackRegistry.getInstance().getCallback();
                if (callback != null) {
                    callback.onEvent();
                }
            } else if (packet.getBody() instanceof SendDataRequest) {
                handleServerSend(parsedFrame);
            } else {
                Log.e("WxProtocolDispatcher", "非法微信协议帧: " + buffer.getData());
            }
        }
    }

    /**
     * Forwards the PushRecvData payload's value4 hex text to Wx33Router, which passes it on only
     * if it starts with 33; a failed parse is only logged.
     */
    private void handleClientSend(ParsedFrame parsedFrame) {
        Constants.PARSE_RESULT result = parsedFrame.getResult();
        if (Constants.PARSE_RESULT.SUCCESS == result) {
            Packet packet = parsedFrame.getPacket();
            PushRecvData data_data = (PushRecvData) packet.getBody();
            BytesField recvData = data_data.getData();
            Log.e("WxProtocolDispatcher", "onClientSendDataRequest: 收到客户端主动上发的数据 " + recvData.value4);
            Wx33Router.getInstance().onData(recvData.value4);
        } else {
            Log.e("WxProtocolDispatcher", "onClientSendDataRequest: 解析失败 " + parsedFrame.getResult().getDes());
        }
    }

    private void handleServerResponse(ParsedFrame parsedFrame) {
        Constants.PARSE_RESULT result = parsedFrame.getResult();
        if (Constants.PARSE_RESULT.SUCCESS == result) {
            Packet packet = parsedFrame.getPacket();
            PushRecvData data  = (PushRecvData) packet.getBody();
            BytesField recvData = data.getData();
            Log.e("WxProtocolDispatcher", "onClientSendDataRequest: 收到客户端响应蓝牙设备的数据 " + recvData.value4);
            Wx33Router.getInstance().onData(recvData.value4);
        } else {
            Log.e("WxProtocolDispatcher", "onClientSendDataRequest: 解析失败 " + parsedFrame.getResult().getDes());
        }
    }


    private void handleInitResponse() {
        initialized = true;
        LogUtil.error("onClientInitResponse");
    }

    private void handleInitRequest() {
        protocolHandler.requestInit();
    }

    private void handleAuthRequest(AuthRequest auth) {
        protocolHandler.replyAuth(auth);
    }

    private void handleDataResponse(TripleMessage triple) {
        protocolHandler.replyInit(triple);
    }


    /**
     * Same forwarding as handleClientSend, but for a SendDataRequest body.
     */
    private void handleServerSend(ParsedFrame parsedFrame) {
        Constants.PARSE_RESULT result = parsedFrame.getResult();
        if (Constants.PARSE_RESULT.SUCCESS == result) {
            Packet packet = parsedFrame.getPacket();
            SendDataRequest request = (SendDataRequest) packet.getBody();
            BytesField recvData = request.getData();
            Log.e("WxProtocolDispatcher", "onServerSendDataRequest: 收到蓝牙设备主动上发的数据 " + recvData.value4);
            Wx33Router.getInstance().onData(recvData.value4);
        } else {
            Log.e("WxProtocolDispatcher", "onServerSendDataRequest: 解析失败 " + parsedFrame.getResult().getDes());
        }
    }
}
