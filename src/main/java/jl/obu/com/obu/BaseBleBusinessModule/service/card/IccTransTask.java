/*
 * Sends a list of card APDUs through the handler's list dispatch path. With no handler it reports
 * -1 and sends nothing. Otherwise the code, info and response object reported by the handler are
 * relayed to the base class.
 */
package jl.obu.com.obu.BaseBleBusinessModule.service.card;

import java.util.ArrayList;

import jl.obu.com.obu.BaseBleBusinessModule.service.ServiceStatus;
import jl.obu.com.obu.BaseBleBusinessModule.service.callback.StatusCallback;
import jl.obu.com.obu.BaseBleBusinessModule.service.handler.BaseServiceHandler;
import jl.obu.com.obu.BaseBleBusinessModule.service.handler.ProtocolServiceBase;
import jl.obu.com.obu.BaseTool.cz.basetool.ui_work.thread.TimedCountDownLatch;

public class IccTransTask extends BaseServiceHandler {

    private String TAG = "IccTransHandler";
    private String slotCode;
    private String apduCommand;
    private ArrayList<String> apduList;




    public IccTransTask(TimedCountDownLatch timedCountDownLatch, ProtocolServiceBase protocolCallback, String slotCode,
                        String apduCommand, ArrayList<String> apduList,
                        ServiceStatus serviceStatus) {
        super(timedCountDownLatch, protocolCallback, slotCode, serviceStatus);
        this.slotCode = slotCode;
        this.apduCommand = apduCommand;
        this.apduList = apduList;

    }

    public void execute() {

        if (protocolCallback == null) {
            reportResult(-1, "请先连接设备");
            return;
        }

        sendToDevice();
    }


    private void sendToDevice() {
        // Uses dispatch rather than send, which in the shown handlers selects the card channel and
        // a different header than the ESAM path.
        protocolCallback.dispatch(slotCode, apduCommand, apduList, new StatusCallback() {
            @Override
            public void onStatusChanged(ServiceStatus status) {
                // On failure Pro42Handler puts the raw response string here instead of a list, and
                // Pro50Handler sets no object at all.
                reportResultWithObject(status.getServiceCode(), status.getServiceInfo(), status.getServiceObject());
            }
        });
    }


}
