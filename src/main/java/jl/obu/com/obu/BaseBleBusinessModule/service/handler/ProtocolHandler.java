/*
 * Routes outgoing data through the SdkManager singleton. Each method first registers the given
 * handler as a listener on SdkManager. It then sends data with packetface through the parser or
 * encoder paired with that handler type. The overload is chosen by the handler's static type:
 * RequestHandler uses the response parser, FrameHandler the frame parser, CommandHandler the frame
 * encoder and PacketHandler the command parser. For the same handler type, the dispatch, send and
 * query names behave alike.
 */
package jl.obu.com.obu.BaseBleBusinessModule.service.handler;

import jl.obu.com.obu.BaseTool.cz.basetool.ui_work.util.log.CzLog;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.common.CommandHandler;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.common.FrameHandler;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.common.PacketHandler;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.common.RequestHandler;
import jl.obu.com.obu.BleSDKLib.blemodule.sdk.manager.SdkManager;

/**
 * @describe 协议处理类
 */

public class ProtocolHandler extends HandlerBase {
    private  String  tag="ProHandler";
    public ProtocolHandler() {

    }


    /**
     * 分发异步接收数据接口
     */
    public void dispatch(String tag, String data,  String packetface, RequestHandler control) {
        // this.tag is the fixed field, while tag is the caller's label; this overload is the only
        // one that logs the tag, and no other method uses its tag argument.
        CzLog.fileLogWithTag(this.tag,tag);
        // The listener is set before sending so that any reply to this send reaches this handler;
        // it is set on the shared SdkManager, so every call of this kind sets it again.
        SdkManager.getInstance().setConnectionListener(control);
        SdkManager.getInstance().getResponseParser().send(data, packetface);
    }

    /**
     * 发送同步响应数据接口
     */
    public void send(String tag, String data, String packetface, RequestHandler control) {
        SdkManager.getInstance().setConnectionListener(control);
        SdkManager.getInstance().getResponseParser().send(data, packetface);
    }

    /**
     * 循环接收数据触发接口
     *
     * @param parse      分发扫描到的数据接口,用户自行解析区分数据类型
     */
    public void dispatch(String tag,String Data, String packetface, FrameHandler parse) {
        SdkManager.getInstance().setScanListener(parse);
        SdkManager.getInstance().getFrameParser().send(Data, packetface);
    }

    /**
     * 接收响应命令触发接口
     *
     * @param handler    接收响应命令
     */
    public void dispatch(String tag,String Data, String packetface, CommandHandler handler) {
        // This follows the same SdkManager path as send and query with a CommandHandler.
        SdkManager.getInstance().setCompatHandler(handler);
        SdkManager.getInstance().getFrameEncoder().send(Data, packetface);
    }


    /**
     * 发送同步响应命令触发接口
     */
    public void send(String tag,String Data, String packetface, CommandHandler handler) {
        SdkManager.getInstance().setCompatHandler(handler);
        SdkManager.getInstance().getFrameEncoder().send(Data, packetface);
    }

    /**
     * 发送同步响应数据触发接口
     */
    public void send(String tag,String data, String packetface, FrameHandler scanner) {
        SdkManager.getInstance().setScanListener(scanner);
        SdkManager.getInstance().getFrameParser().send(data, packetface);
    }


    /**
     * 发送同步响应数据触发接口
     */
    public void query(String tag,String data, String packetface, RequestHandler service) {
        SdkManager.getInstance().setConnectionListener(service);
        SdkManager.getInstance().getResponseParser().send(data, packetface);
    }


    /**
     * 发送同步响应数据触发接口
     */
    public void query(String tag,String data, String packetface, CommandHandler service) {
        SdkManager.getInstance().setCompatHandler(service);
        SdkManager.getInstance().getFrameEncoder().send(data, packetface);
    }


    /**
     * 注册控制数据响应接口
     */
    public void send(String tag, String data, String packetface, PacketHandler service) {
        SdkManager.getInstance().setNotifier(service);
        SdkManager.getInstance().getCommandParser().sendData(data, packetface);
    }

    /**
     * 注册控制数据响应接口
     */
    public void dispatch(String tag, String data, String packetface, PacketHandler service) {
        // A bare null as the last argument does not compile, because several overloads match; cast
        // it to the intended handler type.
        SdkManager.getInstance().setNotifier(service);
        SdkManager.getInstance().getCommandParser().sendData(data, packetface);
    }

    public void query(String tag, String data, String packetface, PacketHandler service) {
        SdkManager.getInstance().setNotifier(service);
        SdkManager.getInstance().getCommandParser().sendData(data, packetface);
    }
}
