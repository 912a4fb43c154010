/*
 * Sends the device's replies and pushes over the wx protocol. Each method builds a Packet with
 * WxMessageBuilder, wraps its body string in a WxPacket under a command id from WxEm.EmCmdID, and
 * passes the hex form to the WxProtocolSender singleton. The methods share no state, and each
 * sends exactly one frame per call.
 */
package jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.command.handler;

import jl.obu.com.obu.BleSDKLib.blemodule.manager.BleChannelManager;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.frame.WxProtocolSender;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.message.WxMessageBuilder;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.message.WxPacket;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.Packet;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.common.WxEm;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.message.AuthRequest;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.message.TripleMessage;

public class CommandHandler {

    public void requestInit() {
        Packet packet = WxMessageBuilder.buildEmptyMessage();

        int id = WxEm.EmCmdID.ECI_REQ_INIT.getCode();
        WxPacket wxPacket = new WxPacket(id, packet.getBody().toString());

        WxProtocolSender.getInstance().send(wxPacket.toHexString());
    }

    /**
     * Checks the MAC address carried in the auth request against the currently connected device
     * and replies with an error code and a reason. The finally block means a response frame is
     * sent on every path, including when an exception is rethrown.
     */
    public void replyAuth(AuthRequest request) {
        String errorcode = "00";
        String reason = "sucess";

        try {
            String wxmac = "";
            if (request != null && request.getMacAddress() != null) {
                wxmac = request.getMacAddress().value4;
            }

            // 校验通过时回复的原因为空
            String detail = "";
            // Colons are stripped so the device address can be compared with the bare hex MAC from
            // the request; the comparison ignores case.
            String mac = BleChannelManager.getInstance().getDevice().getAddress().replaceAll(":","");
            if (!wxmac.equalsIgnoreCase(mac)) {
                // The error code is formatted as two lowercase hex digits so that it lines up with
                // the success value "00".
                errorcode = String.format("%02x", WxEm.EmErrorCode.EEC_system.getCode());
                detail = "2 mac is different";
            }
            // On a match the reason becomes empty rather than keeping the initial "sucess" text.
            reason = detail;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            errorcode = String.format("%02x", WxEm.EmErrorCode.EEC_system.getCode());
            reason = e.getMessage();
        } catch (Exception e) {
            e.printStackTrace();
            errorcode = String.format("%02x", WxEm.EmErrorCode.EEC_system.getCode());
            reason = e.getMessage();
            // The finally block still sends the system-error reply before this exception reaches
            // the caller.
            throw e;
        } finally {
            Packet packet = WxMessageBuilder.buildAuthMessage(errorcode, reason);

            int id = WxEm.EmCmdID.ECI_RESP_AUTH.getCode();
            WxPacket wxPacket = new WxPacket(id, packet.getBody().toString());

            WxProtocolSender.getInstance().send(wxPacket.toHexString());
        }
    }

    public void replyInit(TripleMessage triple) {
        // 回复初始化结果
        Packet packet = WxMessageBuilder.buildInitMessage("00", "00", "00");

        int id = WxEm.EmCmdID.ECI_RESP_INIT.getCode();
        WxPacket wxPacket = new WxPacket(id, packet.getBody().toString());

        WxProtocolSender.getInstance().send(wxPacket.toHexString());
    }

    public void pushData(String data) {
        // Pushed data is always tagged as the manufacturer-server data type.
        Packet packet = WxMessageBuilder.buildPushMessage(data, WxEm.EmDeviceDataType.EDDT_manufatureSvr);

        int id = WxEm.EmCmdID.ECI_PUSH_RECV_DATA.getCode();
        WxPacket wxPacket = new WxPacket(id, packet.getBody().toString());

        WxProtocolSender.getInstance().send(wxPacket.toHexString());
    }
}
