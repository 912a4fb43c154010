/*
 * Runs protocol-33 commands on a device through a ProtocolHandler and reports each reply to a
 * StatusCallback as a ServiceStatus. The single-flag dispatch sends its flag as given and returns
 * the raw reply. The list-based dispatch (ICC channel) and send (esam channel) first TLV-encode
 * the flags and prefix a status flag and a length; on success they decode the TLV reply into a
 * list of strings. Each public call replaces the connector and serviceStatus fields before
 * sending, and its reply handler fills whatever ServiceStatus the field holds when the reply
 * arrives.
 */
package jl.obu.com.obu.BaseBleBusinessModule.service.pro33;

import java.util.ArrayList;

import jl.obu.com.obu.BaseBleBusinessModule.service.ServiceStatus;
import jl.obu.com.obu.BaseBleBusinessModule.service.callback.StatusCallback;
import jl.obu.com.obu.BaseBleBusinessModule.service.command.Pro33Parser;
import jl.obu.com.obu.BaseBleBusinessModule.service.handler.ProtocolHandler;
import jl.obu.com.obu.BaseBleBusinessModule.service.handler.ProtocolServiceBase;
import jl.obu.com.obu.BaseTool.cz.basetool.ui_work.util.log.CzLog;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.common.RequestHandler;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.pure33.Pure33DataBean;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.pure33.Pure33ProtocolSender;

/**
 * 微信相关的 基础 业务单元
 */
public class ProWx33FunctionHandler extends ProtocolServiceBase {

    private static String TAG = "ProWx33FunctionHandler";

    /**
     * A new ProtocolHandler is created on every public call, so this field refers to the one from
     * the latest call.
     */
    private ProtocolHandler connector;
    /**
     * Reset on every call; the anonymous handlers read this field when the reply comes in, not
     * when the request was sent.
     */
    private ServiceStatus serviceStatus;


    /**
     * 执行平台/设备的命令
     */
    @Override
    public void dispatch(final String messageId,String commandCode,
                         String commandFlag,final StatusCallback statusCallback){
        connector = new ProtocolHandler();
        serviceStatus =new ServiceStatus();
        // The flag goes out unencoded, and the reply arrives later through the RequestHandler
        // rather than as a return value.
        connector.dispatch(messageId,commandCode,commandFlag, new  RequestHandler(){
            @Override
            public void handle (Pure33DataBean  pure33DataBean, Pure33ProtocolSender pure33ProtocolSender){
                // 验证结果， 封装成 ServiceStatus， 并进行回调
                String content =pure33DataBean.getContent();
                // Only the service code of the parsed prefix is used; the callback carries the
                // full raw content, not the parsed info.
                ServiceStatus status= Pro33Parser.getInstance().parseStatusPrefix(content);
                // Both branches report the same raw content and differ only in the code: 0 when
                // the prefix parses as success, -1 otherwise.
                if(status.getServiceCode()==0){
                    serviceStatus.setServiceCode(0);
                    serviceStatus.setServiceInfo(pure33DataBean.getContent());
                    statusCallback.onStatusChanged(serviceStatus);
                }else{
                    serviceStatus.setServiceCode(-1);
                    serviceStatus.setServiceInfo(pure33DataBean.getContent());
                    statusCallback.onStatusChanged(serviceStatus);
                }
            }
        });
    }

    /**
     * 通过 ICC 通道执行命令
     */
    @Override
    public void dispatch(final String messageId, String commandCode,
                         ArrayList<String> commandFlags,final StatusCallback statusCallback){
        connector = new ProtocolHandler();
        serviceStatus =new ServiceStatus();
        // 进行编码
        String tlvEncodeCommandFlag=Pro33Parser.getInstance().encodeTlv(commandFlags);

        // The frame is built as statusFlag + length + TLV body; the length is computed from the
        // TLV body alone before the prefixes are added.
        String statusFlag=Pro33Parser.getInstance().encodeStatusFlag(true);
        String formatLengthBytes =Pro33Parser.getInstance().encodeLength(false,tlvEncodeCommandFlag);
        tlvEncodeCommandFlag=statusFlag+formatLengthBytes+tlvEncodeCommandFlag;

        // The ICC path uses connector.dispatch, while send() uses connector.query with the same
        // frame layout.
        connector.dispatch(messageId,commandCode,tlvEncodeCommandFlag, new  RequestHandler(){
            @Override
            public void handle (Pure33DataBean  pure33DataBean, Pure33ProtocolSender pure33ProtocolSender){
                // 验证结果， 封装成 ServiceStatus， 并进行回调
                ServiceStatus tlvDecodeStatus=Pro33Parser.getInstance().parseStatusResponse(pure33DataBean.getContent());
                // Only this ICC path logs the raw reply; the esam path in send() does not.
                CzLog.logWithTag(TAG,"pure33DataBean.getContent() ="+pure33DataBean.getContent());
                // On success, parseStatusResponse leaves the TLV payload in its serviceInfo, which
                // is then split into a list by decodeTlv.
                if(tlvDecodeStatus.getServiceCode()==0){
                    // 解码 TLV
                    ArrayList<String> decodeTLV= Pro33Parser.getInstance().decodeTlv(tlvDecodeStatus.getServiceInfo());
                    serviceStatus.setServiceCode(0);
                    serviceStatus.setServiceInfo("ICC\u901a\u9053\u6210\u529f");
                    // On success, serviceObject is an ArrayList of decoded TLV strings.
                    serviceStatus.setServiceObject(decodeTLV);
                    statusCallback.onStatusChanged(serviceStatus);
                }else{
                    serviceStatus.setServiceCode(-1);
                    serviceStatus.setServiceInfo("ICC\u901a\u9053\u5931\u8d25");
                    // On failure, serviceObject is the raw reply string instead of a list, so
                    // callers must check serviceCode before they cast serviceObject.
                    serviceStatus.setServiceObject(pure33DataBean.getContent());
                    statusCallback.onStatusChanged(serviceStatus);
                }
            }
        });
    }

    /**
     * 设备执行请求数据（esam 通道）
     */
    @Override
    public void send(final String messageId,String commandCode,
                     ArrayList<String> commandFlags,final StatusCallback statusCallback){
        connector = new ProtocolHandler();
        serviceStatus =new ServiceStatus();
        // 数据编码
        String tlvEncodeCommandFlag=Pro33Parser.getInstance().encodeTlv(commandFlags);

        String statusFlag=Pro33Parser.getInstance().encodeStatusFlag(true);

        String formatLengthBytes =Pro33Parser.getInstance().encodeLength(false,tlvEncodeCommandFlag);

        // The framing matches the ICC dispatch: status flag, then the length of the TLV body, then
        // the body itself.
        tlvEncodeCommandFlag=statusFlag+formatLengthBytes+tlvEncodeCommandFlag;

        // 进行数据请求
        connector.query(messageId,commandCode,tlvEncodeCommandFlag, new  RequestHandler(){
            @Override
            public void handle (Pure33DataBean  pure33DataBean, Pure33ProtocolSender pure33ProtocolSender){
                // 验证结果， 封装成 ServiceStatus， 并进行回调
                ServiceStatus tlvDecodeStatus=Pro33Parser.getInstance().parseStatusResponse(pure33DataBean.getContent());
                // A code of 0 means the reply passed the status check and carries a TLV payload
                // for decodeTlv; any other code is reported as -1 with the raw reply.
                if(tlvDecodeStatus.getServiceCode()==0){
                    // 解码 TLV
                    ArrayList<String> decodeTLV= Pro33Parser.getInstance().decodeTlv(tlvDecodeStatus.getServiceInfo());
                    serviceStatus.setServiceCode(0);
                    serviceStatus.setServiceInfo("esam\u901a\u9053\u6210\u529f");
                    serviceStatus.setServiceObject(decodeTLV);
                    statusCallback.onStatusChanged(serviceStatus);
                }else{
                    serviceStatus.setServiceCode(-1);
                    serviceStatus.setServiceInfo("esam\u901a\u9053\u5931\u8d25");
                    serviceStatus.setServiceObject(pure33DataBean.getContent());
                    statusCallback.onStatusChanged(serviceStatus);
                }
            }
        });
    }
}
