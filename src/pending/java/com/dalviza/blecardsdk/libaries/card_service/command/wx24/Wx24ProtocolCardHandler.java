/*
 * Runs card operations for one device protocol by building a CommandTask per call. Each task adds
 * a protocol command followed by a CommandRequest, whose ResponseCallback turns the reply into a
 * CardParams result for the caller's CardCallback. ICC and ESAM calls share one private helper per
 * operation and differ only in the card type, 1 for ICC and 2 for ESAM. getSnAndRandom also stores
 * its parsed bean in CommandTask's shared values under SN_KEY. Several overrides only log a
 * warning.
 */
package com.dalviza.blecardsdk.libaries.card_service.command.wx24;

import com.dalviza.blecardsdk.libaries.card_service.bean.DeviceInfo2;
import com.dalviza.blecardsdk.libaries.card_service.bean.wx24.SnResultBean;
import com.dalviza.blecardsdk.libaries.card_service.command.BaseCardService;
import com.dalviza.blecardsdk.libaries.card_service.command.CardService;
import com.dalviza.blecardsdk.libaries.card_service.command.params.CardCallback;
import com.dalviza.blecardsdk.libaries.card_service.command.params.CardParams;
import com.dalviza.blecardsdk.libaries.command_mode.base.entitys.CommandContext;
import com.dalviza.blecardsdk.libaries.command_mode.base.entitys.CommandRequest;
import com.dalviza.blecardsdk.libaries.command_mode.base.entitys.CommandResponse;
import com.dalviza.blecardsdk.libaries.command_mode.task.CommandA0;
import com.dalviza.blecardsdk.libaries.command_mode.task.CommandA1;
import com.dalviza.blecardsdk.libaries.command_mode.task.CommandA5;
import com.dalviza.blecardsdk.libaries.command_mode.wx24.task.DeviceInfoCommand;
import com.dalviza.blecardsdk.libaries.command_mode.task.runner.CommandTask;
import com.dalviza.blecardsdk.libaries.utils.Logger;

public class Wx24ProtocolCardHandler extends BaseCardService {

    public Wx24ProtocolCardHandler(CardService service) {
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
     * Adds CommandA1 for the given card type, then a CommandRequest numbered 241. That request's
     * callback decides the outcome from the first two characters of the response content.
     */
    private void resetCard(final String taskName, int cardType, final CardCallback callback) {
        // CommandA1 is added before the CommandRequest that carries the result callback, and
        // linkCommands() is applied only after both are in the builder.
        new CommandTask.Builder()
                .setTaskName("卡复位,类型：" + (cardType == 1 ? "ICC" : "ESAM"))
                .setSender(service.getSender())
                .addCommand(new CommandA1(taskName, cardType))//发取复位cmd
                .addCommand(new CommandRequest(241, "回调" + taskName + "的结果", new ResponseCallback(callback, taskName) {
                    @Override
                    public void onResponse(String taskName, CommandContext commandContext,
                                  int source, CommandResponse response) {
                        // The status is the first two characters of getContent(), and content
                        // shorter than two characters throws a StringIndexOutOfBoundsException
                        // that is not caught here. For content starting "00" the result code is 0,
                        // and any other prefix, such as "6A", gives -1.
                        String status = response.getContent().substring(0, 2);
                        if (status.equalsIgnoreCase("00")) {
                            // On success the response data becomes the work data of the
                            // CardParams, readable through getWorkData(). this.taskName is the
                            // callback object's field, not the onResponse parameter of the same
                            // name. callback must be non-null, since no check is made before
                            // onResult.
                            callback.onResult(0, new CardParams(response.getData()),
                                    successMessage(this.taskName));
                        } else {
                            callback.onResult(-1,
                                    null,
                                    failMessage(this.taskName, "status =" + status
                                            + ",content = " + response.getContent()));
                        }
                    }
                })).linkCommands().build().execute();
    }

    @Override
    public void iccCommand(String taskName, String reqDate, CardCallback callback) {
        der(taskName, reqDate, 1, callback);
    }

    @Override
    public void esamCommand(String taskName, String reqDate, CardCallback callback) {
        der(taskName, reqDate, 2, callback);
    }

    /**
     * Sends reqDate through CommandA0 for the given card type. The CommandRequest numbered 241
     * uses ResponseCallback without overriding onResponse, so the reply is handled by that class's
     * own logic rather than by the status-prefix test used for reset.
     */
    private void der(final String taskName, String reqDate, int cardType, final CardCallback callback) {
        new CommandTask.Builder()
                .setTaskName("通道指令【" + taskName + ",类型：" + (cardType == 1 ? "ICC】" : "ESAM】"))
                .setSender(service.getSender())
                .addCommand(new CommandA0(taskName, reqDate, cardType))
                .addCommand(new CommandRequest(241, "回调" + taskName + "的结果", new ResponseCallback(callback, taskName))).linkCommands()
                .build().execute();
    }

    @Override
    public void getDeviceInfo(final String taskName, final CardCallback callback) {
        // Queries the device with DeviceInfoCommand and a CommandRequest numbered 243. Success is
        // decided by the inherited isSuccessStatus applied to the response content.
        new CommandTask.Builder()
                .setTaskName("")
                .setSender(service.getSender())
                .addCommand(new DeviceInfoCommand(taskName))
                .addCommand(new CommandRequest(243, "回调" + taskName + "的结果", new ResponseCallback(callback, taskName) {
                    @Override
                    public void onResponse(String taskName, CommandContext commandContext,
                                  int source, CommandResponse response) {
                        if (Wx24ProtocolCardHandler.this.isSuccessStatus(response.getContent())) {
                            // The data is parsed with parseDeviceInfoShort. There is no try block
                            // here, so an exception from parsing propagates out of onResponse.
                            DeviceInfo2 deviceInfo2 = new DeviceInfo2().parseDeviceInfoShort(response.getData());
                            CardParams cp = new CardParams();
                            // The SN key receives getDeviceModel() and the contract-id key
                            // receives getDeviceSerial(), so callers must read these two keys to
                            // get those values.
                            cp.put("JL_KEY_DEVICE_INFO_SN", deviceInfo2.getDeviceModel());
                            cp.put("JL_KEY_DEVICE_INFO_CONTRACTID", deviceInfo2.getDeviceSerial());
                            // dump() logs every key and value before the result is delivered.
                            cp.dump();

                            // callback may be null in this method, because both branches check it
                            // before calling onResult.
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
                    }
                })).linkCommands().build().execute();

    }

    /**
     * Sends CommandA5 with argument 1 and the given sn, then handles a CommandRequest numbered 16.
     * On success it reports code 0 with no params.
     */
    @Override
    public void initAuthWithMac(String taskName, String sn, CardCallback callback) {
        //初始化鉴权
        new CommandTask.Builder()
                .setTaskName("")
                .setSender(service.getSender())
                .addCommand(new CommandA5(taskName, 1, sn))
                .addCommand(new CommandRequest(16, "回调" + taskName + "的结果", new ResponseCallback(callback, taskName) {
                    @Override
                    public void onResponse(String taskName, CommandContext commandContext, int source, CommandResponse response) {
                        try {
                            // Unlike reset, the status here is taken from the first two characters
                            // of getData(), not getContent(). "00" reports 0, and anything else
                            // reports -1 with the status and the content in the message.
                            String statuscode = response.getData().substring(0, 2);
                            if (statuscode.equalsIgnoreCase("00")) {
                                callback.onResult(0, null,
                                        successMessage(this.taskName));
                            } else {
                                callback.onResult(-1, null,
                                        failMessage(this.taskName, "status = " + statuscode + ",content = "
                                                + response.getContent()));
                            }
                        } catch (Exception e) {
                            // Any exception, including data shorter than two characters, is
                            // reported as -1 through exceptionMessage. callback must still be
                            // non-null, since it is called without a check.
                            e.printStackTrace();
                            callback.onResult(-1, null, exceptionMessage(this.taskName, e));
                        }
                    }
                })).linkCommands().build().execute();
    }

    /**
     * updateKey, initAuthForNewDevice and getDeviceVersion only log a warning under this handler
     * and never invoke the callback, so a caller waiting on it gets no result.
     */
    @Override
    public void updateKey(String taskName, String fixedData, CardCallback callback) {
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

    @Override
    public void getSnAndRandom(String taskName, CardCallback callback) {
        Logger.debug("Wx24ProtocolCardHandler", "jlgetSNAndRandomWithCallBack: ");

        // Sends CommandA5 with argument 3 and handles a CommandRequest numbered 9. No status check
        // is made, so any data that SnResultBean parses without throwing is reported as success.
        new CommandTask.Builder()
                .setTaskName("")
                .setSender(service.getSender())
                .addCommand(new CommandA5(taskName, 3))
                .addCommand(new CommandRequest(9, "回调" + taskName + "的结果", new ResponseCallback(callback, taskName) {
                    @Override
                    public void onResponse(String taskName, CommandContext commandContext, int source, CommandResponse response) {
                        try{
                            SnResultBean snResultBean = new SnResultBean(response.getData());
                            // The parsed bean is stored through the static CommandTask.putValue
                            // under SN_KEY before the callback runs. The value is therefore held
                            // in CommandTask and not only in the returned CardParams.
                            CommandTask.putValue(CommandTask.SN_KEY, snResultBean);
                            CardParams cp = new CardParams();
                            // The sn and random values go into the result under JL_KEY_WX24_SN and
                            // JL_KEY_WX24_RANDOM.
                            cp.put("JL_KEY_WX24_SN",snResultBean.getSn() );
                            cp.put("JL_KEY_WX24_RANDOM",snResultBean.getRandom() );
                            callback.onResult(0, cp,
                                    successMessage(this.taskName));
                        } catch (Exception e) {
                            // If SnResultBean throws, putValue is never reached and the caller
                            // receives -1 via exceptionMessage.
                            e.printStackTrace();
                            callback.onResult(-1, null, exceptionMessage(this.taskName, e));
                        }
                    }
                })).linkCommands().build().execute();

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
