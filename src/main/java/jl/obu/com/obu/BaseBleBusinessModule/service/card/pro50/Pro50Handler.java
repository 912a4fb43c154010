/*
 * Implements the same three operations as the 42 protocol handler over command-style frames. Each
 * call recreates the ProtocolHandler and ServiceStatus fields and sends through the client. The
 * CommandHandler callback then turns the response content into a status for the caller. The string
 * command uses Pro33Parser's prefix check. The two APDU batches use headers 10 and 20 with a true
 * length mode, and judge success from the first two characters of the response. The ICC batch goes
 * out through the client's send and the ESAM batch through its query.
 */
package jl.obu.com.obu.BaseBleBusinessModule.service.card.pro50;

import java.util.ArrayList;

import jl.obu.com.obu.BaseBleBusinessModule.service.ServiceStatus;
import jl.obu.com.obu.BaseBleBusinessModule.service.callback.StatusCallback;
import jl.obu.com.obu.BaseBleBusinessModule.service.command.Pro33Parser;
import jl.obu.com.obu.BaseBleBusinessModule.service.handler.ProtocolHandler;
import jl.obu.com.obu.BaseBleBusinessModule.service.handler.ProtocolServiceBase;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.frame.CommandBean;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.frame.FrameSender;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.common.CommandHandler;

public class Pro50Handler extends ProtocolServiceBase{

    private static String TAG = "Pro50FunctionHandler";
    private ProtocolHandler protocolClient;
    private ServiceStatus status;

    /**
     * The payload is passed through unencoded. The prefix parse alone picks code 0 or -1, and the
     * full content is the info in both cases.
     */
    @Override
    public void dispatch(final String address, final String slotCode, final String ioContent, final StatusCallback callback) {
        protocolClient = new ProtocolHandler();
        status = new ServiceStatus();

        protocolClient.dispatch(address, slotCode, ioContent, new CommandHandler() {
            @Override
            public void handle(CommandBean pure50DataBean, FrameSender senderUtilBase) {
                ServiceStatus ss = Pro33Parser.getInstance()
                        .parseStatusPrefix(pure50DataBean.getContent());
                if(ss.getServiceCode() == 0){
                    status.setServiceCode(0);
                    status.setServiceInfo(pure50DataBean.getContent());
                    callback.onStatusChanged(status);
                }else{
                    status.setServiceCode(-1);
                    status.setServiceInfo(pure50DataBean.getContent());
                    callback.onStatusChanged(status);
                }
            }
        });
    }

    @Override
    public void dispatch(String address, String slotCode, ArrayList<String> apduList, final StatusCallback callback) {
        protocolClient = new ProtocolHandler();
        status = new ServiceStatus();
        // Example: a TLV string T with length field L yields "10" + L + T.
        String requestParam = Pro33Parser.getInstance().encodeTlv(apduList);
        String head = "10";
        String data = head + Pro33Parser.getInstance().encodeLength(true, requestParam) + requestParam;

        // The card batch is sent with send here, not dispatch.
        protocolClient.send(address, slotCode, data, new CommandHandler() {
            @Override
            public void handle(CommandBean pure50DataBean, FrameSender senderUtilBase) {
                // Response content must hold at least two characters for the status check and at
                // least eight for the TLV slice. On success the first eight characters are skipped
                // before decoding.
                if ("00".equals((pure50DataBean.getContent().substring(0, 2)))) {
                    ArrayList<String> pro33List = Pro33Parser.getInstance()
                            .decodeTlv(pure50DataBean.getContent().substring(8));
                    status.setServiceCode(0);
                    status.setServiceInfo(pure50DataBean.getContent());
                    status.setServiceObject(pro33List);
                } else {
                    // On failure no object is set, so getServiceObject stays at the new status's
                    // default.
                    status.setServiceCode(-1);
                    status.setServiceInfo(pure50DataBean.getContent());
                }
                // The callback fires once per handled frame, in both branches.
                callback.onStatusChanged(status);
            }
        });
    }

    @Override
    public void send(String address, String slotCode, ArrayList<String> apduList, final StatusCallback callback) {
        protocolClient = new ProtocolHandler();
        status = new ServiceStatus();
        String requestParam = Pro33Parser.getInstance().encodeTlv(apduList);
        String head = "20";
        String data = head + Pro33Parser.getInstance().encodeLength(true, requestParam) + requestParam;

        // The ESAM batch uses header 20 and the client's query path; response handling matches the
        // card batch.
        protocolClient.query(address, slotCode, data, new CommandHandler() {
            @Override
            public void handle(CommandBean pure50DataBean, FrameSender senderUtilBase) {
                if ("00".equals((pure50DataBean.getContent().substring(0, 2)))) {
                    ArrayList<String> pro33List = Pro33Parser.getInstance()
                            .decodeTlv(pure50DataBean.getContent().substring(8));
                    status.setServiceCode(0);
                    status.setServiceInfo(pure50DataBean.getContent());
                    status.setServiceObject(pro33List);
                } else {
                    status.setServiceCode(-1);
                    status.setServiceInfo(pure50DataBean.getContent());
                }
                callback.onStatusChanged(status);
            }
        });
    }

}
