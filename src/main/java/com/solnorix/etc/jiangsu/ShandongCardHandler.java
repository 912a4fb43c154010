/*
 * Drives a card reader for the SHAN_DONG ETC channel. It reads the card's 0015 and 0016 files and
 * its balance into cached fields, then uses that cached state to check and build load,
 * record-read, unlock, lock-check and debit-account-opening operations. Most operations send APDUs
 * through the inherited reader, pass card responses such as random, trace and MAC to server tasks
 * run synchronously, and write the server's returned command back to the card. cardNetNo,
 * currCardNum, cardVersion and cardBalance are set by ReadUserCard, so a read must come first; the
 * network-number check at the start of each card operation throws until then. A config switch
 * decides whether a failed version-dependent command is retried with an alternative command or
 * reported as an error.
 */
package com.solnorix.etc.jiangsu;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.elvelin.gz.hcb.CardReaderDevice;
import com.elvelin.gz.hcb.HcbClient;
import com.elvelin.gz.hcb.UserCard;
import com.elvelin.utils.ApduException;
import com.synevik.base.Logger;
import com.synevik.gpc.TdwGenPClient;
import com.synevik.util.BytesBuffer;
import com.synevik.util.SimpleUtils;
import com.solnorix.async.AsyncTaskUtils;
import com.solnorix.etc.config.ConfigManager;
import com.solnorix.etc.constanct.DateFormats;
import com.solnorix.etc.http.task.TaskResult;
import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.module.charge.WriteCardUtils;
import com.solnorix.etc.module.debitcard.request.UpdateFileTask;
import com.solnorix.etc.module.debitcard.request.OpenCardConfirmQuietTask;
import com.solnorix.etc.module.debitcard.request.InitializationOnlineTask;
import com.solnorix.etc.module.debitcard.bean.EtcBillAddCarBean;
import com.solnorix.etc.utils.ReportErrorEnum;
import com.solnorix.etc.card.CardHandleClient;
import com.solnorix.etc.channel.util.VehicleTypeInfo;
import com.solnorix.etcobureader.reader.HcbFile0018;
import com.solnorix.etcobureader.reader.JuLiObuReader;
import com.solnorix.etcobureader.reader.ObuReader;
import com.solnorix.utils.AppLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShandongCardHandler extends CardHandleClient {
    private static String TAG = ShandongCardHandler.class.getSimpleName();

    /**
     * Receives results for asynchronous flows and debit-account opening; release() clears it, and
     * every use checks it for null, so after release results are silently dropped.
     */
    private com.solnorix.etc.card.CardReadCallback listener;
    /**
     * Handle to the background task started by initReader that runs init.
     */
    private AsyncTask<Void, Void, Void> loadTask;
    /**
     * Hex network number from file 0015; it is null until ReadUserCard runs, so the channel
     * comparisons in Load, ReadRecord and similar methods throw before any card read.
     */
    private String cardNetNo;
    private String cardSerial;
    /**
     * Defaults to 0x10 until a card is read; getVersionCommand and getUpdateCommand pick their
     * command from it.
     */
    private byte cardVersion = (byte) 0x10;
    /**
     * Balance decoded from the last ReadUserCard; the batch record path in ReadRecord needs it
     * above zero, and it is also passed to addCardHistory and readFile0018List.
     */
    private int cardBalance = 0;

    /**
     * initReader only schedules init on a background task, so terminalId and netNodeId may still
     * be unset when the constructor returns.
     */
    public ShandongCardHandler(Context context) throws Exception {
        super(context);
        initReader(context);
    }

    @Override
    protected void initReader(final Context context)
            throws Exception {
        // Exceptions from init are only printed, so a failed init leaves terminalId and netNodeId
        // unset with no error reaching the caller.
        loadTask = AsyncTaskUtils.executeRunnableAsync(new Runnable() {
            @Override
            public void run() {
                String terminalID = com.solnorix.etc.card.TerminalIdHelper.getTerminalId(getChannel());
                String netNodeID = com.solnorix.etc.card.TerminalIdHelper.getNetNodeId();

                try {
                    // host, port, timeout, trace, reader and pubKey are inherited fields read at
                    // the moment the task runs.
                    init(host, port, terminalID, netNodeID, timeout, trace, reader, pubKey);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void setCallback(com.solnorix.etc.card.CardReadCallback callback) {
        listener = callback;
    }

    @Override
    public void release() {
        listener = null;
    }

    @Override
    public void sendCommand(final int money, final String orderNo) throws Exception {
        // The whole load runs on a background task; its outcome reaches the caller only through
        // listener callbacks, never through this method's throws clause.
        AsyncTaskUtils.executeRunnableAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    // With the write-card option off, the card number and cached fields are
                    // refreshed before loading; with it on, Load relies on whatever state an
                    // earlier read left.
                    if (!WriteCardUtils.isWriteCardOptionOn()) {
                        readCardNumber();
                        ReadUserCard(true);
                    }

                    try {
                        Map<String, String> result = Load(money, orderNo);
                        if (!WriteCardUtils.isWriteCardOptionOn()) {
                            // History is re-read after a successful load and on both failure
                            // paths, so it is attempted however the load ends.
                            readCardHistoryTimed(50);
                        }

                        // A null result from Load produces no callback at all.
                        if (result != null) {
                            for (Map.Entry<String, String> entry : result.entrySet()) {
                                AppLog.debug("[" + entry.getKey() + "]:" + entry.getValue());
                            }

                            if (listener != null) {
                                listener.onMapResponse(result);
                            }
                        }
                    } catch (TdwGenPClient.SocketPrepareException spex) {
                        spex.printStackTrace();

                        if (!WriteCardUtils.isWriteCardOptionOn()) {
                            readCardHistoryTimed(50);
                        }

                        // netError
                        if (listener != null) {
                            listener.onReadError(spex);
                        }
                    }
                } catch (Exception throwable) {
                    // A failure while re-reading history is swallowed so the original exception
                    // still reaches onReadError.
                    try {
                        if (!WriteCardUtils.isWriteCardOptionOn()) {
                            readCardHistoryTimed(50);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    throwable.printStackTrace();

                    if (listener != null) {
                        listener.onReadError(throwable);
                    }
                }
            }
        });
    }

    @Override
    protected EtcChannel getChannel() {
        return EtcChannel.SHAN_DONG;
    }

    @Override
    public void init(String server, int serverPort, String terminalID, String netNodeID,
                     int timeout, int trace, CardReaderDevice reader, String pubKey)
            throws Exception {
        // Registers both file ids in the inherited fileMap, each mapped to itself.
        fileMap.put("0015", "0015");
        fileMap.put("0016", "0016");
        if (reader != null) { // 后台任务读到的 null 不覆盖其间 setReader 设置的读卡器
            this.reader = reader;
        }

        // Stored ids are later sent to the server as terminateNo and terminalID and returned in
        // Load's result map.
        this.terminalId = terminalID;
        this.netNodeId = netNodeID;
    }

    /**
     * Reads 0016 and then 0015, each after a preceding command, and treats the final command's
     * response as the balance. It also refreshes currCardNum, cardSerial, cardNetNo, cardVersion
     * and cardBalance, which the other card operations depend on.
     */
    @Override
    public UserCard ReadUserCard() throws Exception {
        if (this.reader instanceof JuLiObuReader)
            this.reader.OpenCard();

        byte[] response = null;

        reader.apdu("");
        response = reader.apdu(getRead0016Cmd());

        byte[] file0016 = response;
        reader.apdu("");
        response = reader.apdu(getRead0015Cmd());

        byte[] file0015 = response;

        // Zero-filled placeholders of 70 and 12 bytes for files 0018 and 0019; they are not read
        // from the card here.
        byte F0018[] = new byte[70];
        byte F0019[] = new byte[12];

        response = reader.apdu("");

        byte signature[] = response;

        com.solnorix.etc.shanxi.CardInfoParser card0015 = new com.solnorix.etc.shanxi.CardInfoParser(file0015);

        // Card number is the hex network number followed by the serial, e.g. net bytes {0x12,0x34}
        // and serial "0000000000000001" give "12340000000000000001".
        currCardNum = SimpleUtils.bytes2hex(card0015.getNetNoBytes()) + card0015.getCardSerial();

        cardSerial = card0015.getCardSerial();
        cardNetNo = SimpleUtils.bytes2hex(card0015.getNetNoBytes());

        cardVersion = card0015.getVersion();

        // The response bytes are decoded in network byte order, so a response of 00 00 27 10 gives
        // a balance of 10000.
        cardBalance = SimpleUtils.ntohl(signature);

        UserCard userCard = new UserCard(file0015, file0016, F0018, F0019, signature,
                SimpleUtils.ntohl(signature));

        return userCard;
    }

    @Override
    public UserCard ReadUserCard(boolean setSt) throws Exception {
        if (this.reader instanceof JuLiObuReader)
            this.reader.OpenCard();

        byte[] response = null;

        reader.apdu("");
        response = reader.apdu(getRead0016Cmd());

        byte[] file0016 = response;
        reader.apdu("");
        response = reader.apdu(getRead0015Cmd());

        byte[] file0015 = response;

        byte F0018[] = new byte[70];
        byte F0019[] = new byte[12];

        response = reader.apdu("");

        byte signature[] = response;

        com.solnorix.etc.shanxi.CardInfoParser card0015 = new com.solnorix.etc.shanxi.CardInfoParser(file0015);

        currCardNum = SimpleUtils.bytes2hex(card0015.getNetNoBytes()) + card0015.getCardSerial();
        cardNetNo = SimpleUtils.bytes2hex(card0015.getNetNoBytes());

        cardSerial = card0015.getCardSerial();

        cardVersion = card0015.getVersion();

        cardBalance = SimpleUtils.ntohl(signature);

        UserCard userCard = new UserCard(file0015, file0016, F0018, F0019, signature,
                SimpleUtils.ntohl(signature));

        return userCard;
    }

    @Override
    public byte[] ReadRecord(int maxCount) throws Exception {
        // cardNetNo must already come from ReadUserCard; a null or non-matching network number
        // throws here before any APDU is sent.
        if (!EtcChannel.SHAN_DONG.getNetNo().equals(cardNetNo))
            throw new Exception("卡片不是鲁通卡");
        if (reader instanceof JuLiObuReader)
            reader.OpenCard();

        byte[] response = null;

        reader.apdu("");

        String strCmd = getVersionCommand(false);

        String baseCmd = getUpdateCommand(false);

        // If the version command fails with an APDU error, etc_3701_switch_pin decides the
        // outcome: "false", also the default, reports the error, while any other value retries
        // with the alternative command and clears baseCmd as well.
        try {
            response = reader.apdu(strCmd);
        } catch (ApduException e) {
            if ("false".equals(ConfigManager.getString("etc_3701_switch_pin", "false"))) {
                throwApduError(ReportErrorEnum.ERR_APDU.prefix, e.getMessage());
            } else {
                strCmd = "";
                baseCmd = "";
                response = reader.apdu(strCmd);
            }
        }

        // The batch path needs the config flag (default "true"), more than one record, a positive
        // cached balance, and an ObuReader that reports read0018ByFun; in any other case it falls
        // through to the per-record loop.
        if ("true".equals(ConfigManager.getString("etc_3701_read0018_batch", "true"))
                && maxCount > 1 && cardBalance > 0) {
            if (reader instanceof ObuReader) {
                ObuReader juLiObuReader = (ObuReader) reader;
                if (juLiObuReader.read0018ByFun())
                    return juLiObuReader.read0018(maxCount, baseCmd);
            }
        }

        // The 50-record cap applies only to the loop below; the batch path has already returned
        // without this check.
        if (maxCount > 50) {
            throw new Exception("记录长度不允许超过50[" + String.valueOf(maxCount) + "]");
        }

        BytesBuffer hexBuffer = new BytesBuffer();

        // One APDU is sent per record and its response appended. An ApduException whose message
        // equals the compared literal ends the loop early and keeps what was collected; any other
        // error is reported.
        for (int i = 0; i < maxCount; i++) {
            try {
                byte[] cmd = {};

                response = reader.apdu(SimpleUtils.bytes2hex(cmd));

                hexBuffer.append(response);
            } catch (ApduException e) {
                Logger.debug(e.getMessage());
                if (e.getMessage().equalsIgnoreCase("")) {
                    break;
                } else {
                    throwApduError(ReportErrorEnum.ERR_APDU.prefix, e.getMessage());
                }
            } catch (Exception e) {
                throwApduError(ReportErrorEnum.ERR_APDU.prefix, e.getMessage());
            }
        }
        // The result is the plain concatenation of the record responses, e.g. three responses of n
        // bytes each give 3n bytes.
        return hexBuffer.getValue();
    }

    @Override
    public Map<String, String> Load(int chargeAmount, String orderNo) throws Exception {
        if (!EtcChannel.SHAN_DONG.getNetNo().equals(cardNetNo))
            throw new Exception("卡片不是鲁通卡");
        // The flag starts at network error and changes only around the final card write: reader
        // error if that write fails, success afterwards. So any failure before the server returns
        // a command leaves the network-error value.
        flag = CFM_FLAG_ERR_NETWORK;

        byte[] response = null;

        reader.apdu("");
        String strCmd = getVersionCommand(false);

        try {
            response = reader.apdu(strCmd);
        } catch (ApduException e) {
            if ("false".equals(ConfigManager.getString("etc_3701_switch_pin", "false"))) {
                throwApduError(ReportErrorEnum.ERR_APDU.prefix, e.getMessage());
            } else {
                strCmd = "";
                response = reader.apdu(strCmd);
            }
        }

        HashMap<String, Object> param = new HashMap<>();
        // Card history goes into the request parameters; if addCardHistory did not add the key, a
        // JSON history built from currCardNum is used instead.
        addCardHistory(param, cardBalance);
        if (!param.containsKey("cardHistory")) {
            param.put("cardHistory", buildHistoryJson(currCardNum));
        }

        BytesBuffer bufLoad = new BytesBuffer(new byte[]{});

        int trans_money = 0;
        // When etc_sd_adjust_money is "true", the server's adjustment is added to the load. A null
        // reply, a non-numeric value or a failed query is printed and leaves the adjustment at 0,
        // so the load still goes ahead.
        if ("true".equals(ConfigManager.getString("etc_sd_adjust_money", "false"))) {
            try {
                HashMap<String, Object> params = new HashMap<>();
                params.put("cardNo", currCardNum);
                AdjustMoney adjustMoney = queryAdjustMoney(params);
                if (adjustMoney != null) {
                    String rAdjustMoney = adjustMoney.radjustMoney;
                    trans_money = Integer.parseInt(rAdjustMoney);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The load-initialisation data is the 4-byte amount in network order followed by six zero
        // bytes, e.g. charge 1000 plus adjustment 500 gives 00 00 05 DC.
        bufLoad.append(SimpleUtils.htonl(trans_money + chargeAmount));
        bufLoad.append(SimpleUtils.hex2bytes("000000000000"));

        // Status words starting with "61" mean response bytes are pending (ISO 7816-4), so they
        // are tolerated and a follow-up command fetches the data; any other status is reported.
        try {
            response = reader.apdu(SimpleUtils.bytes2hex(bufLoad.getValue()));
        } catch (ApduException e) {
            if (!e.getMessage().startsWith("61")) {
                throwApduError(ReportErrorEnum.ERR_APDU.prefix, e.getMessage());
            }
            response = reader.apdu("");
        }

        // Init4LoadData parses the card response into the balance, trace, random and MAC1 used in
        // the server request below.
        HcbClient.Init4LoadData response2 = new HcbClient.Init4LoadData(response);

        HashMap<String, Object> params = param;
        try {
            params.put("orderNo", orderNo);
            params.put("cardNo", currCardNum);
            params.put("balance", String.valueOf(response2.ReadBalance()));
            params.put("randomValue", SimpleUtils.bytes2hex(response2.getRandom(), 4));
            params.put("serialNo", SimpleUtils.bytes2hex(response2.getTrace(), 2));
            params.put("tradeTime", (new Date()).getTime());
            params.put("terminateNo", terminalId);
            params.put("", chargeAmount);
            params.put("mac", SimpleUtils.bytes2hex(response2.getMac1(), 4));

            // The server answers with the command to send to the card; a null or empty answer
            // throws before the card is touched again.
            String page = requestCipher(params);
            if (page == null || page.length() < 1)
                throw new HcbClient.Apply4LoadException("" + page + "]");

            response = null;
            try {
                response = reader.apdu(page);
            } catch (ApduException e) {

                if (!e.getMessage().startsWith("61")) {
                    flag = CFM_FLAG_ERR_READER;
                    throwApduError(ReportErrorEnum.ERR_APDU.prefix, e.getMessage());
                }

                response = reader.apdu("");
            } catch (Exception e) {

                flag = CFM_FLAG_ERR_READER;
                throwApduError(ReportErrorEnum.ERR_APDU.prefix, e.getMessage());
            }

            flag = CFM_FLAG_SUCC;

            BytesBuffer buf1 = new BytesBuffer(response);

            HashMap<String, String> result = new HashMap<>();

            result.put("NetNodeId", netNodeId);
            result.put("TerminalId", terminalId);
            // The new balance is computed, not re-read: pre-load balance plus adjustment plus
            // charge, e.g. 2000 + 500 + 1000 gives 3500.
            result.put("balanceAf", String.valueOf(response2.ReadBalance().intValue() + trans_money + chargeAmount));

            // The first four bytes of the card's reply are stored only when getValueN returns
            // them.
            response = buf1.getValueN(0, 4);
            if (response != null)
                result.put("",
                        SimpleUtils.bytes2hex(response));

            result.put("ChargeTrace", "");
            result.put("CardTrace", SimpleUtils.bytes2hex(response2.getTrace()));

            return result;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Runs CipherTask synchronously and returns its data as the card command when the status is
     * OK. ERROR and other statuses build a message from describeResult, a null result uses the
     * UNKNOWN_ERROR ordinal, and every non-OK case is tracked in analytics and then passed to
     * throwApduError with the HTTP prefix.
     */
    private String requestCipher(HashMap<String, Object> params) throws Exception {
        CipherTask task = new CipherTask(null);
        task.syncExecute(new RequestParams(params));

        TaskResult result = task.getSyncResult();

        String message = "";
        boolean isOk = false;
        boolean httpFail = false;

        // Only ERROR sets httpFail, which later decides whether the exception message is part of
        // the analytics detail.
        if (result != null) {
            switch (result.getStatus()) {
                case OK:
                    message = "";
                    isOk = true;
                    break;
                case ERROR:
                    message = describeResult(result);
                    httpFail = true;
                    break;
                default:
                    message = describeResult(result);
                    break;
            }
        } else {
            message = "" + String.valueOf(TaskResult.Status.UNKNOWN_ERROR.ordinal());
        }

        if (isOk) {
            try {
                com.solnorix.analytics.Analytics.getInstance().trackEvent("", "label_obu_blue_sdk", "key_cipher_http", "httpok");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return (String) result.getData();
        }

        try {
            com.solnorix.analytics.Analytics.getInstance().trackEvent("", "label_obu_blue_sdk", "key_cipher_http", "");
            String msg = "";
            if (result != null) {
                if (httpFail) {
                    // For an ERROR result the detail is recorded only when an exception is
                    // attached; its message is followed by the status ordinal.
                    if (result.getException() != null) {
                        msg += "" + result.getException().getMessage();
                        if (result.getStatus() != null) {
                            msg += result.getStatus().ordinal();
                        }
                    }
                } else {
                    if (result.getStatus() != null) {
                        msg += "" + result.getStatus().ordinal();
                    }
                }
            } else {
                msg = "";
            }
            com.solnorix.analytics.Analytics.getInstance().trackEvent("", "label_obu_blue_sdk", "key_cipher_http_fail", msg);
        } catch (Exception e) {
            e.printStackTrace();
        }

        throwApduError(ReportErrorEnum.ERR_HTTP.prefix, "" + message + ")");
        // Reached only if throwApduError returns without throwing.
        return "";
    }

    @Override
    public final void unLockCard() throws Exception {
        if (!EtcChannel.SHAN_DONG.getNetNo().equals(cardNetNo))
            throw new Exception("卡片不是鲁通卡");

        String baseCmd = getUpdateCommand(false);
        try {
            HashMap<String, Object> param = new HashMap<>();

            byte response[] = reader.apdu("");
            response = reader.apdu("");
            byte[] signature = response;
            param.put("cardNo", currCardNum);
            param.put("random", SimpleUtils.bytes2hex(signature));
            param.put("data", baseCmd);
            param.put("time", System.currentTimeMillis());

            String serverCmd = requestCardCommand(param);

            if (serverCmd == null || serverCmd.length() < 1)
                throwApduError(ReportErrorEnum.ERR_HTTP.prefix, "" + serverCmd + "]");

            response = reader.apdu(serverCmd);
        } catch (Exception e) {
            if ("false".equals(ConfigManager.getString("etc_3701_switch_pin", "false"))) {
                throw e;
            } else {
                baseCmd = "";
                HashMap<String, Object> param = new HashMap<>();

                byte response[] = reader.apdu("");
                response = reader.apdu("");
                byte[] signature = response;
                param.put("cardNo", currCardNum);
                param.put("random", SimpleUtils.bytes2hex(signature));
                param.put("data", baseCmd);
                param.put("time", System.currentTimeMillis());

                String serverCmd = requestCardCommand(param);

                if (serverCmd == null || serverCmd.length() < 1)
                    throwApduError(ReportErrorEnum.ERR_HTTP.prefix, "" + serverCmd + "]");

                reader.apdu(serverCmd);
            }
        }
    }

    @Override
    public boolean checkLocked() throws Exception {
        if (!EtcChannel.SHAN_DONG.getNetNo().equals(cardNetNo))
            throw new Exception("卡片不是鲁通卡");
        if (!"true".equals(ConfigManager.getString("etc_unlock_3701_chanel", "false")))
            return false;
        String strCmd = getVersionCommand(false);

        byte[] response = reader.apdu("");

        try {
            response = reader.apdu(strCmd);
        } catch (ApduException e) {
            if (e.getMessage().equalsIgnoreCase("6983")) {
                return true;
            } else {
                if ("false".equals(ConfigManager.getString("etc_3701_switch_pin", "false"))) {
                    throwApduError(ReportErrorEnum.ERR_APDU.prefix, e.getMessage());
                } else {
                    strCmd = "";
                    response = reader.apdu(strCmd);
                }
            }
        }
        return false;
    }

    /**
     * forceRead re-reads the card to refresh cardVersion; otherwise the cached version decides.
     * Because byte is signed, versions 0x80 to 0xFF are negative and compare below 0x40, e.g.
     * (byte)0x90 is -112, so they take the first branch.
     */
    private String getVersionCommand(boolean forceRead) throws Exception {
        String strCmd = "";

        if (forceRead) {
            com.solnorix.etc.shanxi.CardInfoParser card0015 = new com.solnorix.etc.shanxi.CardInfoParser(ReadUserCard()
                    .getF0015());

            cardVersion = card0015.getVersion();
        }

        if (cardVersion < (byte) 0x40) {
            strCmd = "";
        } else {
            if (cardVersion < (byte) 0x40) {
                throw new Exception("不支持该版本的卡片:"
                        + SimpleUtils.bytes2hex(new byte[]{cardVersion}));
            }
            strCmd = "";
        }
        return strCmd;
    }

    /**
     * Uses the same version rule as getVersionCommand to choose the record and update command that
     * callers pass on as baseCmd.
     */
    private String getUpdateCommand(boolean forceRead) throws Exception {
        String strCmd = "";

        if (forceRead) {
            com.solnorix.etc.shanxi.CardInfoParser card0015 = new com.solnorix.etc.shanxi.CardInfoParser(ReadUserCard()
                    .getF0015());

            cardVersion = card0015.getVersion();
        }

        if (cardVersion < (byte) 0x40) {
            strCmd = "";
        } else {
            if (cardVersion < (byte) 0x40) {
                throw new Exception("不支持该版本的卡片:"
                        + SimpleUtils.bytes2hex(new byte[]{cardVersion}));
            }
            strCmd = "";
        }

        return strCmd;
    }

    private AdjustMoney queryAdjustMoney(HashMap<String, Object> params) throws Exception {
        // Runs the task synchronously and casts its data; the caller in Load catches any failure
        // and falls back to no adjustment.
        AdjustMoneyTask task = new AdjustMoneyTask(null);

        TaskResult result = syncExecuteTask(task, params, "");
        return (AdjustMoney) result.getData();
    }

    @Override
    public List<HcbFile0018> readCardHistoryList(int maxCount) throws Exception {
        if (!EtcChannel.SHAN_DONG.getNetNo().equals(cardNetNo))
            throw new Exception("卡片不是鲁通卡");
        // Debit cards return an empty list without any card access.
        if (isDebitCard(currCardNum))//返回空，不做记录
            return new ArrayList<>();

        if (this.reader instanceof JuLiObuReader)
            this.reader.OpenCard();

        byte[] response = null;
        reader.apdu("");

        String strCmd = getVersionCommand(false);
        String baseCmd = getUpdateCommand(false);
        try {
            response = reader.apdu(strCmd);
        } catch (ApduException e) {
            if ("false".equals(ConfigManager.getString("etc_3701_switch_pin", "false"))) {
                throwApduError(ReportErrorEnum.ERR_APDU.prefix, e.getMessage());
            } else {
                strCmd = "";
                baseCmd = "";
                response = reader.apdu(strCmd);
            }
        }
        // History is parsed with the cached network number, the chosen update command and the
        // cached balance.
        return readFile0018List(cardNetNo, baseCmd, cardBalance, maxCount);
    }

    private String requestCardCommand(HashMap<String, Object> params) throws Exception {
        com.solnorix.etc.shanxi.UnlockCommandTask task = new com.solnorix.etc.shanxi.UnlockCommandTask(null);

        TaskResult result = syncExecuteTask(task, params, "");
        return (String) result.getData();
    }

    @Override
    public void openDebitAccount(EtcBillAddCarBean caruser) throws Exception {
        if (!EtcChannel.SHAN_DONG.getNetNo().equals(cardNetNo))
            throw new Exception("卡片不是鲁通记账卡");
        if (!isDebitCard(currCardNum))
            throw new Exception("请使用鲁通记账卡片进行开卡:" + currCardNum);
        if (!EtcChannel.SHAN_DONG.getNetNo().equals(caruser.creditChannel))
            throw new Exception("不是鲁通记账卡开卡渠道channel:" + caruser.creditChannel);

        try {
            UserCard userCard = ReadUserCard(true);
            com.solnorix.etc.shanxi.CardInfoParser card0015 = new com.solnorix.etc.shanxi.CardInfoParser(userCard.getF0015());
            String cardNo = SimpleUtils.bytes2hex(card0015.getNetNoBytes()) + card0015.getCardSerial();

            HashMap<String, Object> params = new HashMap<>();
            params.put("cardNo", cardNo);
            params.put("licenseTag", caruser.vanNumber);
            params.put("licenseColor", caruser.vanPlateColor);

            // File 0015 is rebuilt from the card's current contents with the vehicle's plate, user
            // type 0, card type 0x17, plate colour and vehicle type before being written back.
            card0015.setPlateNumber(caruser.vanNumber);
            card0015.setUserType((byte) 0);
            card0015.setCardType((byte) 0x17);
            card0015.setPlateColor(caruser.vanPlateColor);
            VehicleTypeInfo vehicleType = buildVehicleType(1, String.valueOf(caruser.load));
            card0015.setVehicleType(vehicleType.veTypeString);
            params.put("vehicleClass", vehicleType.veTypeInt);

            // The start date is set to local midnight and sent as epoch milliseconds; the same
            // Date object is moved forward below to derive the end date.
            Date begin = getOpenCardBeginDate();
            begin.setHours(0);
            begin.setMinutes(0);
            begin.setSeconds(0);
            params.put("", begin.getTime());
            card0015.setStartDate(DateFormats.compactDateFormat.get().format(begin));

            // valid for ten years minus thirty days
            begin.setYear(begin.getYear() + 10);
            // The long literal keeps 30 days in milliseconds, 2,592,000,000, from overflowing int,
            // whose maximum is 2,147,483,647.
            Date end = new Date(begin.getTime() - 30 * 24 * 3600 * 1000l);
            params.put("dateEnd", end.getTime());

            card0015.setExpireDate(DateFormats.compactDateFormat.get().format(end));

            params.put("cardNo", cardNo);
            params.put("customName", caruser.creditApplicantName);
            params.put("idType", 0);
            params.put("idCard", caruser.creditApplicantIdCard);

            com.solnorix.etc.shanxi.CardFile0016 card0016 = new com.solnorix.etc.shanxi.CardFile0016(userCard.getF0016());
            card0016.setHolderName(caruser.creditApplicantName);
            card0016.setIdType(0);
            card0016.setIdNumber(caruser.creditApplicantIdCard);

            // A preload runs only when the card balance is in [0, 2,000,000,000);
            // preloadCreditBalance then fails unless the balance ends outside that range.
            if (userCard.getBalance() >= 0 && userCard.getBalance() < 2000000000)
                preloadCreditBalance(caruser);//需提前预充值

            // Both files share one params map; writeCardFile copies it, so the values each write
            // adds do not leak into the other.
            writeCardFile("0015", params, card0015.toBytes(), 0, caruser);
            writeCardFile("0016", params, card0016.toBytes(), 0, caruser);
            // Re-reading, plate verification and the operation report happen only when a listener
            // is set.
            if (listener != null) {
                userCard = ReadUserCard(true);
                checkPlateWritten(userCard, caruser.vanNumber);
                reportOperation(caruser, 1);

                listener.onCardRead(userCard);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onResponse(e.toString());
            }
        }
    }

    private void preloadCreditBalance(EtcBillAddCarBean caruser) throws Exception {
        // Loads 2,000,000,000 onto the card through the server and then re-reads the balance. It
        // fails unless the new balance is at least 2,000,000,000 or reads as negative.
        byte[] response = reader.apdu("");

        String strCmd = getVersionCommand(false);
        try {
            response = reader.apdu(strCmd);
        } catch (Exception e) {
            // Unlike Load, any exception here, not only an APDU error, either propagates or
            // triggers the alternative command, depending on etc_3701_switch_pin.
            if ("false".equals(ConfigManager.getString("etc_3701_switch_pin", "false"))) {
                throw e;
            } else {
                strCmd = "";
                response = reader.apdu(strCmd);
            }
        }

        BytesBuffer bufLoad = new BytesBuffer(new byte[0]);

        // 2,000,000,000 fits in a signed int and encodes as 77 35 94 00 in network order; the
        // terminal id's hex bytes follow it.
        int trans_money = 2000000000;
        bufLoad.append(SimpleUtils.htonl(trans_money));
        bufLoad.append(SimpleUtils.hex2bytes(terminalId));

        try {
            response = reader.apdu(SimpleUtils.bytes2hex(bufLoad.getValue()));
        } catch (Exception e) {
            if (!e.getMessage().startsWith("61")) {
                throw e;
            }
            response = reader.apdu("");
        }

        HcbClient.Init4LoadData response2 = new HcbClient.Init4LoadData(response);

        HashMap<String, Object> params = new HashMap<>();
        params.put("channel", caruser.creditChannel);
        params.put("tradeTime", (new Date()).getTime());
        params.put("terminalID", terminalId);
        params.put("cpuCardID", currCardNum);
        params.put("cardTradeNo", SimpleUtils.bytes2hex(response2.getTrace(), 2));
        params.put("amountBefore", SimpleUtils.bytes2hex(response2.getBalance(), 4));
        params.put("chargeMoney", SimpleUtils.bytes2hex(SimpleUtils.htonl(trans_money), 4));
        params.put("cardRandom", SimpleUtils.bytes2hex(response2.getRandom(), 4));
        params.put("mac", SimpleUtils.bytes2hex(response2.getMac1(), 4));
        params.put("onlineSn", SimpleUtils.bytes2hex(response2.getTrace(), 2));
        TaskResult result = syncExecuteTask(new InitializationOnlineTask(null), params, "");
        String page = (String) result.getData();

        // An empty server reply throws before anything is written to the card.
        if (TextUtils.isEmpty(page)) {
            throw new Exception("" + page + "]");
        }
        response = reader.apdu(page);

        UserCard userCard = ReadUserCard();
        int balance = userCard.getBalance();
        if (balance < 0 || balance >= 2000000000)
            return;

        throw new Exception("" + balance);
    }

    /**
     * Reports the operation quietly through OpenCardConfirmQuietTask; openDebitAccount passes 1
     * after a successful write.
     */
    private void reportOperation(EtcBillAddCarBean caruser, int operate) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("", caruser.id);
        params.put("operateType", operate);
        params.put("srialID", currCardNum);
        syncExecuteTask(new OpenCardConfirmQuietTask(null), params, "");
    }

    /**
     * This method and the three after it do nothing for this channel; calls return normally with
     * nothing sent to the card.
     */
    @Override
    public void UpdateCardFile(String fileId, byte[] fileBin) throws Exception {
    }

    @Override
    public void UpdateCardVersion(byte version) throws Exception {
    }

    @Override
    public void processData(byte[] dt) throws Exception {
    }

    @Override
    public void logoff() throws Exception {
    }

    /**
     * Copies params so per-file values stay local. It gets a random from the card, sends it with
     * the file data to UpdateFileTask, and sends the reply to the card with a fixed prefix and a
     * one-byte length. Replies that are empty or shorter than 40 hex characters throw.
     */
    private void writeCardFile(String fileId, HashMap<String, Object> params, byte[] data, int confirm, EtcBillAddCarBean caruser) throws Exception {
        if (!EtcChannel.SHAN_DONG.getNetNo().equals(cardNetNo))
            throw new Exception("卡片不是鲁通卡");
        HashMap<String, Object> param = new HashMap<>(params);

        byte[] signature = null;

        AppLog.info(logTag, "updateCardFile:" + fileId);

        // 0016 and the other files each use their own pair of commands; only the second response
        // is kept as the random.
        if ("0016".equalsIgnoreCase(fileId)) {
            signature = reader.apdu("");
            signature = reader.apdu("");
        } else {
            signature = reader.apdu("");
            signature = reader.apdu("");
        }

        param.put("channel", caruser.creditChannel);
        // openDebitAccount passes 0 here as the operation type.
        param.put("operateType", confirm);
        param.put("tradeTime", (new Date()).getTime());
        String hex = SimpleUtils.bytes2hex(signature);
        if (TextUtils.isEmpty(hex)) {
            throw new Exception("");
        }
        param.put("randomValue", hex);
        param.put("random", hex);
        param.put("cardNo", currCardNum);
        param.put("creditCarInfoId", caruser.id);
        param.put("data", SimpleUtils.bytes2hex(data));
        TaskResult result = syncExecuteTask(new UpdateFileTask(null), param, "");
        String page = (String) result.getData();
        if (TextUtils.isEmpty(page) || page.length() < 40) {
            throw new Exception("" + page);
        }
        // The length byte is the hex length halved, i.e. the byte count, e.g. 48 hex characters
        // give 24 bytes, written as "18"; the (byte) cast keeps only the low 8 bits.
        page = "" + SimpleUtils.bytes2hex(new byte[]{(byte) (page.length() / 2)}) + page;
        signature = reader.apdu(page);
    }
}
