/*
 * Runs card operations for a second device protocol through TaskThread builders. Each call adds a
 * protocol command followed by a CommandRequest, whose ResponseCallback converts the reply into a
 * CardParams result for the CardCallback. ICC and ESAM requests share helpers that pass card type
 * 1 or 2. Reset checks the status prefix of the content, device info uses the inherited
 * isSuccessStatus, and the remaining protocol-specific operations only log a warning.
 */
package com.dalviza.blecardsdk.libaries.card_service.command.wx33;

import com.dalviza.blecardsdk.libaries.card_service.bean.DeviceInfo2;
import com.dalviza.blecardsdk.libaries.card_service.command.BaseCardService;
import com.dalviza.blecardsdk.libaries.card_service.command.CardService;
import com.dalviza.blecardsdk.libaries.card_service.command.params.CardCallback;
import com.dalviza.blecardsdk.libaries.card_service.command.params.CardParams;
import com.dalviza.blecardsdk.libaries.command_mode.base.entitys.CommandContext;
import com.dalviza.blecardsdk.libaries.command_mode.base.entitys.CommandRequest;
import com.dalviza.blecardsdk.libaries.command_mode.base.entitys.CommandResponse;
import com.dalviza.blecardsdk.libaries.command_mode.model.ChannelCommand;
import com.dalviza.blecardsdk.libaries.command_mode.model.DeviceQueryCommand;
import com.dalviza.blecardsdk.libaries.command_mode.model.task.ResetCommand;
import com.dalviza.blecardsdk.libaries.command_mode.model.task.TaskThread;
import com.dalviza.blecardsdk.libaries.utils.Logger;

public class Wx33ProtocolCardHandler extends BaseCardService {

    public Wx33ProtocolCardHandler(CardService service) {
        super(service);
    }

    @Override
    public void iccReset(String taskName, CardCallback callback) {
        resetCard(taskName, 1, callback);
    }

    @Override
    public void esamReset(String taskName, CardCallback callback) {
        resetCard(taskName, 2, callback);
    }

    /**
     * Sends a ResetCommand built from the fixed string "0012000000" and the card type, then a
     * CommandRequest numbered 241. Here the task is named by taskName itself rather than a
     * descriptive label.
     */
    private void resetCard(final String taskName, int cardType, final CardCallback callback) {
        new TaskThread.Builder()
                .setTaskName(taskName)
                .setSender(service.getSender())
                .addCommand(new ResetCommand(taskName, "0012000000", cardType))//发取复位cmd
                .addCommand(new CommandRequest(241, "回调" + taskName + "的结果", new ResponseCallback(callback, taskName) {
                    @Override
                    public void onResponse(String taskName, CommandContext context,
                                  int source, CommandResponse response) {
                        // The status is the first two characters of getContent(), and content
                        // shorter than two characters throws here, outside any try block. "00"
                        // gives code 0 with the response data stored as work data, and other
                        // values give -1. callback must be non-null.
                        String status = response.getContent().substring(0, 2);
                        if (status.equalsIgnoreCase("00")) {
                            callback.onResult(0, new CardParams(response.getData()),
                                    successMessage(this.taskName));
                        } else {
                            callback.onResult(-1,
                                    null,
                                    failMessage(this.taskName, "status =" + status
                                            + ",content = "
                                            + response.getContent()));
                        }
                    }
                })).linkCommands().build().execute();
    }

    @Override
    public void iccCommand(String taskName, String requestData, CardCallback callback) {
        der(taskName, requestData, 1, callback);
    }

    @Override
    public void esamCommand(String taskName, String requestData, CardCallback callback) {
        der(taskName, requestData, 2, callback);
    }

    /**
     * Sends requestData through ChannelCommand for the given card type. The result request is
     * numbered 240 and relies on ResponseCallback's own onResponse, so this class makes no status
     * check for channel commands.
     */
    private void der(final String taskName, String requestData, int cardType, final CardCallback callback) {
        new TaskThread.Builder()
                .setTaskName("通道指令【" + taskName + ",类型：" + (cardType == 1 ? "ICC】" : "ESAM】"))
                .setSender(service.getSender())
                .addCommand(new ChannelCommand(taskName, requestData, cardType))
                .addCommand(new CommandRequest(240, "回调" + taskName + "结果", new ResponseCallback(callback, taskName)))
                .linkCommands().build().execute();
    }

    @Override
    public void getDeviceInfo(final String taskName, final CardCallback callback) {
        // Queries the device with DeviceQueryCommand and a CommandRequest numbered 240.
        new TaskThread.Builder()
                .setTaskName("")
                .setSender(service.getSender())
                .addCommand(new DeviceQueryCommand(taskName))
                .addCommand(new CommandRequest(240, "回调" + taskName + "结果", new ResponseCallback(callback, taskName) {
                    @Override
                    public void onResponse(String taskName, CommandContext context,
                                  int source, CommandResponse response) {
                        // The whole handler is inside try, so a parse or status exception reaches
                        // the callback as -1 through exceptionMessage, provided callback is
                        // non-null.
                        try {
                            if (Wx33ProtocolCardHandler.this.isSuccessStatus(response.getContent())) {
                                // Uses the full parseDeviceInfo rather than the short form. As in
                                // the other handler, the SN key holds getDeviceModel() and the
                                // contract-id key holds getDeviceSerial().
                                DeviceInfo2 deviceInfo2 = new DeviceInfo2().parseDeviceInfo(response.getData());
                                CardParams cp = new CardParams();
                                cp.put("JL_KEY_DEVICE_INFO_SN", deviceInfo2.getDeviceModel());
                                cp.put("JL_KEY_DEVICE_INFO_CONTRACTID", deviceInfo2.getDeviceSerial());
                                cp.dump();

                                if (null != callback) {
                                    callback.onResult(0, cp,
                                            successMessage(this.taskName));
                                }

                            } else {
                                if (null != callback) {
                                    callback.onResult(-1, null,
                                            failMessage(this.taskName, "status != 0"));
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (null != callback) {
                                callback.onResult(-1, null, exceptionMessage(this.taskName, e));
                            }
                        }
                    }
                })).linkCommands().build().execute();
    }

    /**
     * initAuthWithMac, updateKey, initAuthForNewDevice and getDeviceVersion only log a warning in
     * this handler and never invoke the callback.
     */
    @Override
    public void initAuthWithMac(String taskName, String sn, CardCallback callback) {
        Logger.warn(this, "jlinitAuthWithMac DO NOTHING  WX33协议特有");
    }

    @Override
    public void updateKey(String taskName, String requestData, CardCallback callback) {
        Logger.warn(this, "jlUpDateKey DO NOTHING  WX33协议特有");
    }

    @Override
    public void initAuthForNewDevice(String taskName, String fixedData, String version, CardCallback callback) {
        Logger.warn(this, "initAuthDevForSampleClientNewDevice DO NOTHING  WX33协议特有");
    }

    @Override
    public void getDeviceVersion(String taskName, CardCallback callback) {
        Logger.warn(this, "jlgetDeveiceVersionWithCallBack DO NOTHING  WX33协议特有");
    }

    /**
     * getSnAndRandom also only logs a warning here, so this handler returns no sn or random and
     * never invokes the callback.
     */
    @Override
    public void getSnAndRandom(String taskName, CardCallback callback) {
        Logger.warn(this, "jlgetSNAndRandomWithCallBack DO NOTHING  WX24协议特有");
    }

    @Override
    public void queryStatus(String taskName, CardCallback callback) {

    }

    @Override
    public void queryInfo(String taskName, CardCallback callback) {

    }

    @Override
    public void setProtocol(String taskName, int type, int ptc, CardCallback callback) {

    }

    @Override
    public void setCardType(String taskName, int type, CardCallback callback) {

    }

    @Override
    public void sendCommands(String taskName, String[] data, CardCallback callback) {

    }

    @Override
    public void sendData(String taskName, String requestData, CardCallback callback) {

    }
}
