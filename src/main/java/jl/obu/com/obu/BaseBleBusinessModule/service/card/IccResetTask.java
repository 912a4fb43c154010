/*
 * Sends a single card reset command. execute reports code -1 when no protocol handler exists.
 * Otherwise it passes the slot code, command and content string to the handler's string dispatch
 * and relays the resulting code and info.
 */
package jl.obu.com.obu.BaseBleBusinessModule.service.card;

import jl.obu.com.obu.BaseBleBusinessModule.service.ServiceStatus;
import jl.obu.com.obu.BaseBleBusinessModule.service.callback.StatusCallback;
import jl.obu.com.obu.BaseBleBusinessModule.service.handler.BaseServiceHandler;
import jl.obu.com.obu.BaseBleBusinessModule.service.handler.ProtocolServiceBase;
import jl.obu.com.obu.BaseTool.cz.basetool.ui_work.thread.TimedCountDownLatch;

public class IccResetTask extends BaseServiceHandler {

    private static String TAG = "IccResetHandler";
    private String slotCode;
    private String apduCommand;
    private String apduData;
    private ServiceStatus serviceStatus2;



    public IccResetTask(TimedCountDownLatch timedCountDownLatch, ProtocolServiceBase protocolCallback,
                        String slotCode, String apduCommand, String ioContent, ServiceStatus serviceStatus2) {
        super(timedCountDownLatch, protocolCallback, slotCode, serviceStatus2);
        this.slotCode = slotCode;
        this.apduCommand = apduCommand;
        // The ioContent argument is stored under this name and sent as the payload.
        this.apduData = ioContent;
        this.serviceStatus2 = serviceStatus2;
    }

    public void execute() {

        if (protocolCallback == null) {
            reportResult(-1, "请先连接设备");
            return;
        }

        sendToDevice();
    }


    private void sendToDevice() {
        // Unlike the transfer tasks this reports only code and info, so any object set on the
        // status is dropped.
        protocolCallback.dispatch(slotCode, apduCommand, apduData, new StatusCallback() {
            @Override
            public void onStatusChanged(ServiceStatus status) {
                reportResult(status.getServiceCode(), status.getServiceInfo());
            }
        });
    }


}
