/*
 * Implements the card service operations by building one CommandChain per call. Each chain takes a
 * connection from the inherited ticketStore, one command object and a CommandRequest carrying a
 * numeric code, a tag string and a ResponseCallback, and is then built, enqueued and started. Most
 * handlers treat the response as successful when its content starts with "00", compared
 * case-insensitively. On success they report code 0 with a CardParams built from the work data;
 * otherwise they report -1 with a null payload and an error description. The two auth-backed
 * getters share sendAuthCommand and receive the work data through AuthResultListener; no state
 * other than ticketStore is touched.
 */
package com.dalviza.blecardsdk.libaries.card_service.device;

import com.dalviza.blecardsdk.libaries.card_service.command.BaseCardService;
import com.dalviza.blecardsdk.libaries.card_service.command.TicketStore;
import com.dalviza.blecardsdk.libaries.card_service.command.params.CardCallback;
import com.dalviza.blecardsdk.libaries.card_service.command.params.CardParams;
import com.dalviza.blecardsdk.libaries.command_mode.base.entitys.CommandContext;
import com.dalviza.blecardsdk.libaries.command_mode.base.entitys.CommandRequest;
import com.dalviza.blecardsdk.libaries.command_mode.base.entitys.CommandResponse;
import com.dalviza.blecardsdk.libaries.command_mode.impl.commands.AntiTamperCommand;
import com.dalviza.blecardsdk.libaries.command_mode.impl.commands.AuthCommand;
import com.dalviza.blecardsdk.libaries.command_mode.impl.commands.AuthServerCommand;
import com.dalviza.blecardsdk.libaries.command_mode.impl.commands.ChannelCommand;
import com.dalviza.blecardsdk.libaries.command_mode.impl.commands.ChannelCommandEncrypted;
import com.dalviza.blecardsdk.libaries.command_mode.impl.commands.ExtendedDataCommand;
import com.dalviza.blecardsdk.libaries.command_mode.impl.commands.MacAuthCommand;
import com.dalviza.blecardsdk.libaries.command_mode.impl.commands.NewDeviceInfoCommand;
import com.dalviza.blecardsdk.libaries.command_mode.impl.commands.PillarStatusCommand;
import com.dalviza.blecardsdk.libaries.command_mode.impl.commands.SimpleCommand;
import com.dalviza.blecardsdk.libaries.command_mode.impl.commands.SnQueryCommand;
import com.dalviza.blecardsdk.libaries.command_mode.impl.commands.extra.CommandTask.CommandChain;
import com.dalviza.blecardsdk.libaries.command_mode.impl.commands.extra.CountCommand;
import com.dalviza.blecardsdk.libaries.util.LogUtil;

/**
 * The superclass supplies ticketStore and the successInfo, errorInfo, exceptionInfo and isStatusOk
 * helpers used below; ResponseCallback, which every handler here subclasses, is not declared in
 * this file.
 */
public class DeviceCardService extends BaseCardService {
    /**
     * The given store is handed to the superclass; every method reads its connection through
     * ticketStore.getConnection() at call time, not once in the constructor.
     */
    public DeviceCardService(TicketStore ticketStore) {
        super(ticketStore);
    }


    @Override
    public void queryCardInfo(String cardId, CardCallback callback) {
        // The chain runs asynchronously after start(), so this method returns before the callback
        // fires; the result reaches the caller only through callback.onComplete.
        new CommandChain()
                .description("")
                .connection(ticketStore.getConnection())
                .command(new SimpleCommand(cardId))
                .request(new CommandRequest(241, "回调" + cardId + "的结果",
                        new ResponseCallback(callback, cardId) {
                            @Override
                            public void onResponse(String tag, CommandContext context, int responseStatus, CommandResponse response) {
                                // Only the first two characters of the content are the status, so
                                // the content must be at least two characters long. For example,
                                // content "00A1B2" gives "00" and succeeds, while "6A82" gives
                                // "6A" and fails.
                                String rsp = response.getContent().substring(0, 2);
                                if (rsp.equalsIgnoreCase("00")) {
                                    // callback is called here without a null check, so callers
                                    // must pass a non-null callback.
                                    callback.onComplete(0, new CardParams(response.getWorkData()), successInfo(cardId));
                                } else {
                                    // The failure message carries both the two-character status
                                    // and the full content, e.g. "status =6A,content = 6A82".
                                    callback.onComplete(-1, null, errorInfo(cardId, "status =" + rsp + ",content = " + response.getContent()));
                                }
                            }
                        }))
                .build()
                .enqueue()
                .start();
    }

    @Override
    public void readCardStatus(String cardId, CardCallback callback) {
        // Same chain shape and status handling as queryCardInfo; only the command differs, an
        // SnQueryCommand built from the card id.
        new CommandChain()
                .description("")
                .connection(ticketStore.getConnection())
                .command(new SnQueryCommand(cardId))
                .request(new CommandRequest(241, "回调" + cardId + "的结果",
                        new ResponseCallback(callback, cardId) {
                            @Override
                            public void onResponse(String tag, CommandContext context, int responseStatus, CommandResponse response) {
                                // Slices two status characters as in queryCardInfo; content
                                // shorter than two characters cannot be sliced this way.
                                String rsp = response.getContent().substring(0, 2);
                                if (rsp.equalsIgnoreCase("00")) {
                                    callback.onComplete(0, new CardParams(response.getWorkData()), successInfo(cardId));
                                } else {
                                    callback.onComplete(-1, null, errorInfo(cardId, "status =" + rsp + ",content = " + response.getContent()));
                                }
                            }
                        }))
                .build()
                .enqueue()
                .start();
    }

    /**
     * The public entry point always passes type 0, so the type parameter of the helper is fixed
     * here.
     */
    @Override
    public void sendEncryptedChannelCommand(String cardId, String content, CardCallback callback) {
        sendEncryptedChannelCommandWithType(cardId, content, 0, callback);
    }


    /**
     * Delegates with type 0; the helper's description therefore takes the first branch of its
     * ternary.
     */
    @Override
    public void sendChannelCommand(String cardId, String content, CardCallback callback) {
        sendChannelCommandWithType(cardId, content, 0, callback);
    }

    /**
     * Batch form of sendChannelCommand; it also fixes type to 0 and hands the whole array to one
     * chain rather than one chain per string.
     */
    @Override
    public void sendChannelCommandBatch(String cardId, String[] content, CardCallback callback) {
        sendChannelCommandBatchWithType(cardId, content, 0, callback);
    }

    /**
     * Builds a ChannelCommand for a single content string. The type chooses one of the two
     * bracketed labels in the description, e.g. card "C1" with type 0 gives the first label, any
     * other type the second.
     */
    private void sendChannelCommandWithType(String cardId, String content, int type, CardCallback callback) {
        new CommandChain()
                .description("通道指令【" + cardId + (type == 0 ? "，类型：明文】" : "，类型：密文】"))
                .connection(ticketStore.getConnection())
                .command(new ChannelCommand(cardId, content, type))
                .request(new CommandRequest(0xF0, "回调" + cardId + "结果",
                        new ResponseCallback(callback, cardId) {

                            @Override
                            public void onResponse(String tag, CommandContext context, int responseStatus, CommandResponse response) {
                                // Success still depends only on the first two characters of the
                                // content, not on the work data.
                                String rsp = response.getContent().substring(0, 2);
                                if (rsp.equalsIgnoreCase("00")) {
                                    // The work data becomes the payload and is logged together
                                    // with the raw content before the callback fires.
                                    String text = response.getWorkData();
                                    LogUtil.log("workdata = " + text + ",content = " + response.getContent());
                                    callback.onComplete(0, new CardParams(text), successInfo(cardId));
                                } else {
                                    callback.onComplete(-1, null, errorInfo(cardId, "status =" + rsp + ",content = " + response.getContent()));
                                }
                            }


                        })
                )
                .build()
                .enqueue()
                .start();
    }

    /**
     * Same structure as sendChannelCommandWithType, except the command is a
     * ChannelCommandEncrypted and the request code is written as 240.
     */
    private void sendEncryptedChannelCommandWithType(String cardId, String content, int type, CardCallback callback) {
        new CommandChain()
                .description("通道指令【" + cardId + (type == 0 ? "，类型：明文】" : "，类型：密文】"))
                .connection(ticketStore.getConnection())
                .command(new ChannelCommandEncrypted(cardId, content, type))
                .request(new CommandRequest(240, "回调" + cardId + "结果",
                        new ResponseCallback(callback, cardId) {

                            @Override
                            public void onResponse(String tag, CommandContext context, int responseStatus, CommandResponse response) {
                                // A response starting "00" or "00" in any case counts as success;
                                // any other prefix goes to the -1 branch.
                                String rsp = response.getContent().substring(0, 2);
                                if (rsp.equalsIgnoreCase("00")) {
                                    String text = response.getWorkData();
                                    LogUtil.log("workdata = " + text + ",content = " + response.getContent());
                                    callback.onComplete(0, new CardParams(text), successInfo(cardId));
                                } else {
                                    callback.onComplete(-1, null, errorInfo(cardId, "status =" + rsp + ",content = " + response.getContent()));
                                }
                            }


                        })
                )
                .build()
                .enqueue()
                .start();
    }


    /**
     * Same chain as the single-content form but the ChannelCommand receives the whole array, and
     * the success payload comes from the response's batch data instead of its work data.
     */
    private void sendChannelCommandBatchWithType(String cardId, String[] content, int type, CardCallback callback) {
        new CommandChain()
                .description("通道指令【" + cardId + (type == 0 ? "，类型：明文】" : "，类型：密文】"))
                .connection(ticketStore.getConnection())
                .command(new ChannelCommand(cardId, content, type))
                .request(new CommandRequest(0xF0, "回调" + cardId + "结果",
                        new ResponseCallback(callback, cardId) {

                            @Override
                            public void onResponse(String tag, CommandContext context, int responseStatus, CommandResponse response) {
                                // The batch response carries one shared status; the first two
                                // characters of its content decide success for the whole batch.
                                String rsp = response.getContent().substring(0, 2);
                                if (rsp.equalsIgnoreCase("00")) {
                                    response.getBatchData();
                                    // CardParams is built from getBatchData(), so callers of the
                                    // batch method receive batch data rather than a single
                                    // work-data string.
                                    callback.onComplete(0, new CardParams(response.getBatchData()), successInfo(cardId));
                                } else {
                                    callback.onComplete(-1, null, errorInfo(cardId, "status =" + rsp + ",content = " + response.getContent()));
                                }
                            }


                        })
                )
                .build()
                .enqueue()
                .start();
    }


    /**
     * Sends auth command "C0" with request code 0xf4 and, on success, returns the work data minus
     * its first two characters under the key JL_KEY_DEVICE_INFO_SN.
     */
    @Override
    public void getDeviceSn(String cardId, final CardCallback callback) {

        // Failures and exceptions are reported by sendAuthCommand itself; this listener only runs
        // on the success path.
        sendAuthCommand(cardId, 0xf4, "C0", callback, new AuthResultListener() {
            @Override
            public void onResult(CardCallback resultCallback, String cardId, String sn) {
                CardParams sendData = new CardParams();
                // substring(2) drops the first two characters, e.g. work data "0112345678" stores
                // "12345678"; shorter work data throws, and sendAuthCommand's catch then reports
                // -1 with exceptionInfo.
                sendData.put("JL_KEY_DEVICE_INFO_SN", sn.substring(2));
                sendData.dump();
                // Unlike most handlers in this class, the auth paths tolerate a null callback and
                // simply drop the result.
                if (callback != null) {
                    callback.onComplete(0, sendData, successInfo(cardId));
                }
            }
        });
    }


    /**
     * Logs a debug message and returns; the callback is never invoked, so a caller waiting on it
     * gets no result.
     */
    @Override
    public void initAuthWithMac(String cardId, String mac, CardCallback callback) {
        LogUtil.debug(this, "jlinitAuthWithMac DO NOTHING  WX24协议特有");
    }

    /**
     * Sends a MacAuthCommand with request code 250 and reports only success or failure, with no
     * payload in either case.
     */
    @Override
    public void authDeviceWithMac(String cardId, String mac, CardCallback callback) {
        new CommandChain()
                .description("")
                .connection(ticketStore.getConnection())
                .command(new MacAuthCommand(cardId, mac))
                .request(new CommandRequest(250, "回调" + cardId + "结果",
                        new ResponseCallback(callback, cardId) {
                            @Override
                            public void onResponse(String tag, CommandContext context, int responseStatus, CommandResponse response) {
                                // The two-character status alone decides the outcome; the work
                                // data of this response is not used.
                                String result = response.getContent().substring(0, 2);
                                if (result.equalsIgnoreCase("00")) {
                                    if (callback != null) {
                                        callback.onComplete(0, null, successInfo(cardId));
                                    }
                                    // The early return keeps the failure callback from also firing
                                    // after a successful completion.
                                    return;
                                }
                                if (callback != null) {
                                    // The error text here includes only the status, not the full
                                    // content as the other handlers do.
                                    callback.onComplete(-1, null, errorInfo(cardId, "status =" + result));
                                }
                            }
                        }))
                .build()
                .enqueue()
                .start();
    }


    // Sends an auth command and hands the work data of a successful response to the listener.
    private void sendAuthCommand(String cardId, int requestStatus, String requestContent, CardCallback callback, final AuthResultListener resultListener) {
        // The request code and the command content are chosen by the caller, so getDeviceSn and
        // getMacKey share this chain and differ only in those two values and in how the listener
        // packs the result.
        new CommandChain()
                .description("")
                .connection(ticketStore.getConnection())
                .command(new AuthCommand(cardId, requestContent))
                .request(new CommandRequest(requestStatus, "回调" + cardId + "结果",
                        new ResponseCallback(callback, cardId) {

                            @Override
                            public void onResponse(String tag, CommandContext context, int responseStatus, CommandResponse response) {
                                try {
                                    // Success is decided by the inherited isStatusOk on the whole
                                    // content, not by the inline two-character comparison used
                                    // elsewhere in this class.
                                    if (isStatusOk(response.getContent())) {
                                        // The listener, not this method, is responsible for
                                        // completing the callback on success.
                                        resultListener.onResult(callback, cardId, response.getWorkData());
                                    } else {
                                        if (callback != null) {
                                            // Failure reports a fixed message rather than the
                                            // received status.
                                            callback.onComplete(-1, null, errorInfo(cardId, "status != 0"));
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    if (callback != null) {
                                        callback.onComplete(-1, null, exceptionInfo(cardId, e));
                                    }
                                }
                            }
                        }))
                .build()
                .enqueue()
                .start();
    }


    /**
     * Sends auth command "CC" with request code 0xf6 and, on success, returns the work data minus
     * its first two characters under the key JL_KEY_MAC.
     */
    @Override
    public void getMacKey(String cardId, final CardCallback callback) {

        sendAuthCommand(cardId, 0xf6, "CC", callback, new AuthResultListener() {
            @Override
            public void onResult(CardCallback resultCallback, String cardId, String workData) {
                CardParams sendData = new CardParams();
                // As in getDeviceSn, the first two characters are stripped, e.g. "00AABBCCDDEEFF"
                // stores "AABBCCDDEEFF"; too-short work data ends in sendAuthCommand's catch.
                sendData.put("JL_KEY_MAC", workData.substring(2));
                sendData.dump();
                if (callback != null) {
                    callback.onComplete(0, sendData, successInfo(cardId));
                }
            }
        });
    }

    /**
     * Wraps the data and json strings in an AuthServerCommand with a fixed 1 as its second
     * argument, and returns the work data of a "00" response.
     */
    @Override
    public void authDeviceWithServer(String cardId, String data, String json, CardCallback callback) {
        new CommandChain()
                .description("设备认证服务器")
                .connection(ticketStore.getConnection())
                .command(new AuthServerCommand(cardId, 1, data, json))
                .request(new CommandRequest(0xffff, "回调" + cardId + "结果", new ResponseCallback(callback, cardId) {
                    @Override
                    public void onResponse(String tag, CommandContext context, int result, CommandResponse response) {
                        // Same two-character status rule as the other chains, so the content needs
                        // at least two characters.
                        String rsp = response.getContent().substring(0, 2);
                        if (rsp.equalsIgnoreCase("00")) {
                            String workData = response.getWorkData();
                            LogUtil.log("workdata = " + workData + ",content = " + response.getContent());
                            callback.onComplete(0, new CardParams(workData), successInfo(cardId));
                        } else {
                            callback.onComplete(-1, null, errorInfo(cardId, "status =" + rsp + ",content = " + response.getContent()));
                        }
                    }
                }))
                .build()
                .enqueue()
                .start();
    }

    /**
     * Sends a NewDeviceInfoCommand for the card and returns the work data of a successful response
     * unchanged.
     */
    @Override
    public void getNewDeviceInfo(String cardId, CardCallback callback) {
        new CommandChain()
                .description("获取齐鲁新设备信息")
                .connection(ticketStore.getConnection())
                .command(new NewDeviceInfoCommand(cardId))
                .request(new CommandRequest(0xffff, "回调" + cardId + "结果", new ResponseCallback(callback, cardId) {
                    @Override
                    public void onResponse(String tag, CommandContext context, int result, CommandResponse response) {
                        // A response whose content starts "00" succeeds; the description string
                        // only labels the chain.
                        String rsp = response.getContent().substring(0, 2);
                        if (rsp.equalsIgnoreCase("00")) {
                            String workData = response.getWorkData();
                            LogUtil.log("workdata = " + workData + ",content = " + response.getContent());
                            callback.onComplete(0, new CardParams(workData), successInfo(cardId));
                        } else {
                            callback.onComplete(-1, null, errorInfo(cardId, "status =" + rsp + ",content = " + response.getContent()));
                        }
                    }
                }))
                .build()
                .enqueue()
                .start();
    }

    /**
     * Packs openCloseType and needUpdateCount into an ExtendedDataCommand; both ints are passed
     * through without range checks here.
     */
    @Override
    public void setBlinkCount(String cardId, int openCloseType, int needUpdateCount, CardCallback callback) {
        new CommandChain()
                .description("设置闪灯次数")
                .connection(ticketStore.getConnection())
                .command(new ExtendedDataCommand(cardId, openCloseType, needUpdateCount))
                .request(new CommandRequest(0xffff, "回调" + cardId + "结果", new ResponseCallback(callback, cardId) {
                    @Override
                    public void onResponse(String tag, CommandContext context, int result, CommandResponse response) {
                        // Success returns the work data as CardParams, failure reports the
                        // two-character status and the full content.
                        String rsp = response.getContent().substring(0, 2);
                        if (rsp.equalsIgnoreCase("00")) {
                            String workData = response.getWorkData();
                            LogUtil.log("workdata = " + workData + ",content = " + response.getContent());
                            callback.onComplete(0, new CardParams(workData), successInfo(cardId));
                        } else {
                            callback.onComplete(-1, null, errorInfo(cardId, "status =" + rsp + ",content = " + response.getContent()));
                        }
                    }
                }))
                .build()
                .enqueue()
                .start();
    }

    /**
     * Sends a PillarStatusCommand for the card and returns the response work data as CardParams.
     */
    @Override
    public void getPillarStatus(String cardId, CardCallback callback) {
        new CommandChain()
                .description("获取弹柱状态")
                .connection(ticketStore.getConnection())
                .command(new PillarStatusCommand(cardId))
                .request(new CommandRequest(0xffff, "回调" + cardId + "结果", new ResponseCallback(callback, cardId) {
                    @Override
                    public void onResponse(String tag, CommandContext context, int result, CommandResponse response) {
                        // As in every inline check here, success requires the first two characters
                        // of the content to equal "00".
                        String rsp = response.getContent().substring(0, 2);
                        if (rsp.equalsIgnoreCase("00")) {
                            String workData = response.getWorkData();
                            LogUtil.log("workdata = " + workData + ",content = " + response.getContent());
                            callback.onComplete(0, new CardParams(workData), successInfo(cardId));
                        } else {
                            callback.onComplete(-1, null, errorInfo(cardId, "status =" + rsp + ",content = " + response.getContent()));
                        }
                    }
                }))
                .build()
                .enqueue()
                .start();
    }

    /**
     * Passes the level to an AntiTamperCommand without checking its range and returns the work
     * data of a successful response.
     */
    @Override
    public void updateAntiTamper(String cardId, int level, CardCallback callback) {
        new CommandChain()
                .description("新防拆更新")
                .connection(ticketStore.getConnection())
                .command(new AntiTamperCommand(cardId, level))
                .request(new CommandRequest(0xffff, "回调" + cardId + "结果", new ResponseCallback(callback, cardId) {
                    @Override
                    public void onResponse(String tag, CommandContext context, int result, CommandResponse response) {
                        // Failure completes with -1 and a null payload, so callers must check the
                        // code before reading the params.
                        String rsp = response.getContent().substring(0, 2);
                        if (rsp.equalsIgnoreCase("00")) {
                            String workData = response.getWorkData();
                            LogUtil.log("workdata = " + workData + ",content = " + response.getContent());
                            callback.onComplete(0, new CardParams(workData), successInfo(cardId));
                        } else {
                            callback.onComplete(-1, null, errorInfo(cardId, "status =" + rsp + ",content = " + response.getContent()));
                        }
                    }
                }))
                .build()
                .enqueue()
                .start();
    }

    /**
     * Unlike the channel methods, the content is wrapped in a CountCommand with 0 as its third
     * argument, while the request code is the same 240 as the encrypted channel chain.
     */
    @Override
    public void sendSeCommand(String cardId, String content, CardCallback callback) {
        new CommandChain()
                .description("SE通道")
                .connection(ticketStore.getConnection())
                .command(new CountCommand(cardId, content, 0))
                .request(new CommandRequest(240, "回调" + cardId + "结果", new ResponseCallback(callback, cardId) {
                    @Override
                    public void onResponse(String tag, CommandContext context, int result, CommandResponse response) {
                        // Same two-character status test and work-data payload as the channel
                        // handlers.
                        String rsp = response.getContent().substring(0, 2);
                        if (rsp.equalsIgnoreCase("00")) {
                            String workData = response.getWorkData();
                            LogUtil.log("workdata = " + workData + ",content = " + response.getContent());
                            callback.onComplete(0, new CardParams(workData), successInfo(cardId));
                        } else {
                            callback.onComplete(-1, null, errorInfo(cardId, "status =" + rsp + ",content = " + response.getContent()));
                        }
                    }
                }))
                .build()
                .enqueue()
                .start();
    }

    /**
     * Logs a debug message and returns; the callback is never invoked, exactly as in
     * initAuthWithMac.
     */
    @Override
    public void getSnAndRandom(String cardId, CardCallback callback) {
        LogUtil.debug(this, "jlgetSNAndRandomWithCallBack DO NOTHING  WX24协议特有");
    }

    // Receives the work data of a successful auth command.
    interface AuthResultListener {
        /**
         * Called by sendAuthCommand only after a successful status check, inside its try block, so
         * an exception thrown here is reported to the callback as -1.
         */
        void onResult(CardCallback callback, String cardId, String workData);
    }


}
