/*
 * Implements three protocol operations for one device protocol: a raw string command, an ICC APDU
 * batch and an ESAM APDU batch. Each call builds a new ProtocolHandler and ServiceStatus into
 * shared fields and sends the payload. In the frame callback it parses the returned content with
 * Pro33Parser, fills the status and fires the caller's callback. Batch payloads are header +
 * encoded length + TLV-encoded APDUs, with header 01 for the card channel and 02 for the ESAM
 * channel. Because the callbacks read the status field when a frame arrives, calls that overlap
 * share whichever status object was created last.
 */
package jl.obu.com.obu.BaseBleBusinessModule.service.card.pro42;

import java.util.ArrayList;

import jl.obu.com.obu.BaseBleBusinessModule.service.ServiceStatus;
import jl.obu.com.obu.BaseBleBusinessModule.service.callback.StatusCallback;
import jl.obu.com.obu.BaseBleBusinessModule.service.command.Pro33Parser;
import jl.obu.com.obu.BaseBleBusinessModule.service.handler.ProtocolHandler;
import jl.obu.com.obu.BaseBleBusinessModule.service.handler.ProtocolServiceBase;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.common.FrameHandler;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.pure42.DataBean;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.pure42.FrameSender;

public class Pro42Handler extends ProtocolServiceBase {

    private static String TAG = "Pro42FunctionHandler";

    /**
     * Replaced on every call, so it only refers to the most recent request's client.
     */
    private ProtocolHandler protocolClient;
    private ServiceStatus status;

    /**
     * Success or failure is decided by parseStatusPrefix on the frame content. In both cases the
     * raw content becomes the info, so callers can inspect it.
     */
    @Override
    public void dispatch(String slotCode, String cmd, String ioContent, final StatusCallback callback) {
        protocolClient = new ProtocolHandler();
        status = new ServiceStatus();
        protocolClient.dispatch(slotCode, cmd, ioContent, new FrameHandler() {
            @Override
            public void handle(DataBean dataBean, FrameSender frameSender) {
                ServiceStatus ss = Pro33Parser.getInstance()
                        .parseStatusPrefix(dataBean.getContent());
                if(ss.getServiceCode() == 0){
                    status.setServiceCode(0);
                    status.setServiceInfo(dataBean.getContent());
                    callback.onStatusChanged(status);
                }else{
                    status.setServiceCode(-1);
                    status.setServiceInfo(dataBean.getContent());
                    callback.onStatusChanged(status);
                }
            }
        });
    }

    @Override
    public void dispatch(String address, String slotCode, ArrayList<String> apduList, final StatusCallback callback) {
        protocolClient = new ProtocolHandler();
        status = new ServiceStatus();
        // Example: with encodeLength output L and TLV string T, the frame data is "01" + L + T.
        // false is the length mode this protocol uses, while Pro50Handler passes true.
        String requestParam = Pro33Parser.getInstance().encodeTlv(apduList);
        String head = "01";
        String data = head + Pro33Parser.getInstance().encodeLength(false, requestParam) + requestParam;

        protocolClient.dispatch(address, slotCode, data, new FrameHandler() {
            @Override
            public void handle(DataBean pro33DataBean, FrameSender senderUtilBase) {
                ServiceStatus ss = Pro33Parser.getInstance()
                        .parseStatusResponse(pro33DataBean.getContent());
                if (ss.getServiceCode() == 0) {
                    // On success the response info is decoded back into a list, which becomes the
                    // status object.
                    ArrayList<String> pro33List = Pro33Parser.getInstance()
                            .decodeTlv(ss.getServiceInfo());
                    status.setServiceCode(0);
                    status.setServiceInfo("ICC通道成功");
                    status.setServiceObject(pro33List);
                    callback.onStatusChanged(status);
                } else {
                    status.setServiceCode(-1);
                    status.setServiceInfo("ICC通道失败");
                    // Failure stores the raw content string as the object, not a list, so callers
                    // must check the type.
                    status.setServiceObject(pro33DataBean.getContent());
                    callback.onStatusChanged(status);
                }
            }
        });
    }

    @Override
    public void send(String address, String slotCode, ArrayList<String> apduList, final StatusCallback callback) {
        protocolClient = new ProtocolHandler();
        status = new ServiceStatus();
        String requestParam = Pro33Parser.getInstance().encodeTlv(apduList);
        String head = "02";
        // Same framing as the card batch, but with header 02 and the send path, which is the ESAM
        // channel.
        String data = head + Pro33Parser.getInstance().encodeLength(false, requestParam) + requestParam;

        protocolClient.send(address, slotCode, data, new FrameHandler() {
            @Override
            public void handle(DataBean pro33DataBean, FrameSender senderUtilBase) {
                ServiceStatus ss = Pro33Parser.getInstance()
                        .parseStatusResponse(pro33DataBean.getContent());
                if (ss.getServiceCode() == 0) {
                    ArrayList<String> pro33List = Pro33Parser.getInstance()
                            .decodeTlv(ss.getServiceInfo());

                    status.setServiceCode(0);
                    status.setServiceInfo("esam通道成功");
                    status.setServiceObject(pro33List);
                    callback.onStatusChanged(status);
                } else {
                    status.setServiceCode(-1);
                    status.setServiceInfo("esam通道失败");
                    status.setServiceObject(pro33DataBean.getContent());
                    callback.onStatusChanged(status);
                }
            }
        });
    }
}
