/*
 * Implements the protocol operations for a typed-packet frame format, using the same payload
 * framing as the 50 handler: header 10 or 20, true length mode and TLV-encoded APDUs. Each call
 * recreates the client and status fields and answers through a PacketHandler callback. The raw
 * string command reports code 0 with the content as info whatever the reply holds. The batch paths
 * look only at the first two characters of the reply, and neither batch path decodes the TLV
 * response into an object.
 */
package jl.obu.com.obu.BaseBleBusinessModule.service.card.shanxi50;

import android.util.Log;

import java.util.ArrayList;

import jl.obu.com.obu.BaseBleBusinessModule.service.ServiceStatus;
import jl.obu.com.obu.BaseBleBusinessModule.service.callback.StatusCallback;
import jl.obu.com.obu.BaseBleBusinessModule.service.command.Pro33Parser;
import jl.obu.com.obu.BaseBleBusinessModule.service.handler.ProtocolHandler;
import jl.obu.com.obu.BaseBleBusinessModule.service.handler.ProtocolServiceBase;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.common.PacketHandler;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.frame2.OutputDataSender;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.frame2.TypedCommandBean;

/**
 * 不区分山西
 */

public class ShanxiPro50Handler extends ProtocolServiceBase {

    private static String TAG = "ProShanxi50FunctionHandler";
    /**
     * Both fields are overwritten per call and read by the callbacks when a packet arrives.
     */
    private ProtocolHandler protocolClient;
    private ServiceStatus status;

    /**
     * The second argument is forwarded unchanged as the client's second argument.
     */
    @Override
    public void dispatch(final String address, final String version, final String ioContent, final StatusCallback callback) {
        protocolClient = new ProtocolHandler();
        status = new ServiceStatus();

        protocolClient.dispatch(address, version, ioContent, new PacketHandler() {
            @Override
            public void handle(TypedCommandBean pure50DataBean, OutputDataSender senderUtilBase) {
                Pro33Parser.getInstance()
                        .parseStatusPrefix(pure50DataBean.getContent());

                //不区分山西版本，暂时一律设置为成功
                status.setServiceCode(0);
                // Callers get the full reply as info and must examine it themselves to tell
                // outcomes apart.
                status.setServiceInfo(pure50DataBean.getContent());
                callback.onStatusChanged(status);
            }
        });
    }

    @Override
    public void dispatch(String address, String version, ArrayList<String> apduList, final StatusCallback callback) {
        protocolClient = new ProtocolHandler();
        status = new ServiceStatus();
        String requestParam = Pro33Parser.getInstance().encodeTlv(apduList);
        String head = "10";
        String data = head + Pro33Parser.getInstance().encodeLength(true, requestParam) + requestParam;

        // The card batch goes through the client's send, as in Pro50Handler.
        protocolClient.send(address, version, data, new PacketHandler() {
            @Override
            public void handle(TypedCommandBean pure50DataBean, OutputDataSender senderUtilBase) {
                Log.e(TAG, "pure50DataBean.getContent() ==" + pure50DataBean.getContent());
                // Only a reply starting with 00 sets code and info. Any other reply reaches the
                // callback with the freshly created status left untouched. The content must be at
                // least two characters long.
                if ("00".equals((pure50DataBean.getContent().substring(0, 2)))) {
                    status.setServiceCode(0);
                    status.setServiceInfo(pure50DataBean.getContent());
                }
                callback.onStatusChanged(status);
            }
        });
    }



    @Override
    public void send(String address, String state, ArrayList<String> apduList, final StatusCallback callback) {
        protocolClient = new ProtocolHandler();
        status = new ServiceStatus();
        String requestParam = Pro33Parser.getInstance().encodeTlv(apduList);
        String head = "20";
        String data = head + Pro33Parser.getInstance().encodeLength(true, requestParam) + requestParam;

        // The ESAM batch uses header 20 through query. Unlike the card batch, other replies are
        // reported as -1 with the raw content.
        protocolClient.query(address, state, data, new PacketHandler() {
            @Override
            public void handle(TypedCommandBean pure50DataBean, OutputDataSender senderUtilBase) {
                Log.e(TAG, "111pure50DataBean.getContent() ==" + pure50DataBean.getContent());
                if ("00".equals((pure50DataBean.getContent().substring(0, 2)))) {
                    status.setServiceCode(0);
                    status.setServiceInfo(pure50DataBean.getContent());
                } else {
                    status.setServiceCode(-1);
                    status.setServiceInfo(pure50DataBean.getContent());
                }
                callback.onStatusChanged(status);
            }
        });
    }

}
