/*
 * Runs top-up and record reads for one ETC card channel by sending APDU commands through the
 * inherited reader and exchanging load data with a server. ReadUserCard fills the shared state
 * (currCardNum, issuerHex, serialNo, cardVersion, maxBalance), and ReadRecord, Load, prepareLoad,
 * checkLocked and readCardHistoryList all throw unless issuerHex from that read matches the
 * channel's net number, so a card read must come first. Load and prepareLoad follow the same path:
 * select, verify with a version-chosen key, send an init-for-load command, send the parsed card
 * response to the server for a cipher, send the cipher back to the card, and return a result map.
 * sendCommand and handleExtra run these flows on a background task and report to the registered
 * CardReadCallback.
 */
package com.solnorix.etc.jiangsu;

import android.content.Context;
import android.os.AsyncTask;

import com.elvelin.gz.hcb.CardReaderDevice;
import com.elvelin.gz.hcb.HcbClient;
import com.elvelin.gz.hcb.UserCard;
import com.elvelin.utils.ApduException;
import com.synevik.base.Logger;
import com.synevik.gpc.TdwGenPClient;
import com.synevik.util.BytesBuffer;
import com.synevik.util.SimpleUtils;
import com.solnorix.analytics.Analytics;
import com.solnorix.async.AsyncTaskUtils;
import com.solnorix.etc.config.ConfigManager;
import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.http.task.TaskResult;
import com.solnorix.etc.module.charge.WriteCardUtils;
import com.solnorix.etc.shanxi.CardInfoParser;
import com.solnorix.etc.utils.ReportErrorEnum;
import com.solnorix.etc.card.CardHandleClient;
import com.solnorix.etc.card.CardReadCallback;
import com.solnorix.etc.card.TerminalIdHelper;
import com.solnorix.etcobureader.reader.HcbFile0018;
import com.solnorix.etcobureader.reader.JuLiObuReader;
import com.solnorix.etcobureader.reader.ObuReader;
import com.solnorix.utils.AppLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Card client bound to the JIANG_SU channel, whose net number is the issuer every card operation
 * checks against.
 */
public class JiangSuCardClient extends CardHandleClient {
    private static String TAG = JiangSuCardClient.class.getSimpleName();

    private String issuerHex;
    /**
     * Starts below 64, so resolveKeyCode takes its first branch until a card read replaces the
     * version.
     */
    private byte cardVersion = (byte) 0x10;
    private String serialNo;
    private CardReadCallback listener;
    /**
     * Holds the value from the last command of ReadUserCard, converted with SimpleUtils.ntohl;
     * ReadRecord uses the OBU read path only when it is above zero, and it is passed on to the
     * history helpers.
     */
    private int maxBalance = 0x0;

    /**
     * Handle of the background initialisation started by initReader.
     */
    private AsyncTask<Void, Void, Void> loadTask;

    public JiangSuCardClient(Context paramContext) throws Exception {
        super(paramContext);
        initReader(paramContext);
    }

    @Override
    protected void initReader(Context context) throws Exception {
        // Initialisation runs off the calling thread, so terminalId and netNodeId stay unset until
        // it finishes; an exception here is only printed, and nothing reports it to the caller.
        loadTask = AsyncTaskUtils.executeRunnableAsync(new Runnable() {
            @Override
            public void run() {
                String terminalStr = TerminalIdHelper.getTerminalId(getChannel());
                String netNode = TerminalIdHelper.getNetNodeId();
                try {
                    init(host, port, terminalStr, netNode, timeout, trace, reader, pubKey);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void processData(byte[] paramArrayOfByte) throws Exception {

    }

    @Override
    public void setCallback(CardReadCallback callback) {
        this.listener = callback;
    }

    /**
     * Clearing the listener makes background tasks that finish later skip their callbacks, since
     * each one checks for null first.
     */
    @Override
    public void release() {
        this.listener = null;
    }

    @Override
    public void sendCommand(final int amount, final String orderNo) throws Exception {
        // Work runs on a background task; results and errors reach the caller only through the
        // listener.
        AsyncTaskUtils.executeRunnableAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    // With the write-card option off, the card is read first so issuerHex,
                    // currCardNum and cardVersion are current for Load; with it on, Load depends
                    // on state from an earlier read.
                    if (!WriteCardUtils.isWriteCardOptionOn()) {
                        readCardNumber();
                        ReadUserCard(true);
                    }

                    try {
                        final Map<String, String> result = Load(amount, orderNo);
                        if (!WriteCardUtils.isWriteCardOptionOn()) {
                            // Reads up to 50 history records after the load. If this read throws,
                            // the outer catch tries it once more and then reports that exception
                            // instead of the load result.
                            readCardHistoryTimed(50);
                        }
                        if (result != null) {
                            for (Map.Entry<String, String> ent : result.entrySet()) {
                                AppLog.log("[" + ent.getKey() + "]:" + ent.getValue());
                            }
                            if (listener != null) {
                                listener.onMapResponse(result);
                            }
                        }
                    } catch (TdwGenPClient.SocketPrepareException e) {
                        e.printStackTrace();
                        // The history is read on network-preparation failure too, so the card's
                        // record list is refreshed whether or not the load went through.
                        if (!WriteCardUtils.isWriteCardOptionOn()) {
                            readCardHistoryTimed(50);
                        }
                        if (listener != null) {
                            listener.onReadError(e);
                        }
                    }
                } catch (Exception e) {
                    // Wrapped on its own so a failing history read cannot hide the original
                    // exception passed to onReadError.
                    try {
                        if (!WriteCardUtils.isWriteCardOptionOn()) {
                            readCardHistoryTimed(50);
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onReadError(e);
                    }
                }
            }
        });
    }

    @Override
    protected EtcChannel getChannel() {
        return CardHandleClient.EtcChannel.JIANG_SU;
    }

    @Override
    public void init(String netAddr, int port, String terminalId, String netNodeId, int timeout, int trace, CardReaderDevice reader, String pubKey)
            throws Exception {
        // Registers the three card file ids this channel uses, each mapped to itself.
        fileMap.put("0015", "0015");
        fileMap.put("0016", "0016");
        fileMap.put("0019", "0019");
        if (reader != null) { // 后台任务读到的 null 不覆盖其间 setReader 设置的读卡器
            this.reader = reader;
        }
        this.terminalId = terminalId;
        this.netNodeId = netNodeId;
    }

    @Override
    public void UpdateCardFile(String hexSFI, byte[] content) throws Exception {

    }

    @Override
    public void UpdateCardVersion(byte version) throws Exception {

    }

    /***
     * 用于获取卡信息
     */
    @Override
    public UserCard ReadUserCard() throws Exception {
        if (reader instanceof JuLiObuReader) {
            reader.OpenCard();
        }
        reader.apdu("");
        byte[] examData = reader.apdu("");
        reader.apdu("");

        byte[] accLocStateO15 = reader.apdu("");

        byte[] accOData = new byte[70];
        byte[] accTData = new byte[12];

        byte[] ce07I = reader.apdu("");
        byte[] value = reader.apdu("");
        CardInfoParser cardInfoParser = new CardInfoParser(accLocStateO15);
        currCardNum = SimpleUtils.bytes2hex(cardInfoParser.getIssuer()) + cardInfoParser.getSerialNo();
        serialNo = cardInfoParser.getSerialNo();
        issuerHex = SimpleUtils.bytes2hex(cardInfoParser.getIssuer());
        cardVersion = cardInfoParser.getVersion();
        maxBalance = SimpleUtils.ntohl(value);
        return (new UserCard(accLocStateO15, examData, accOData, accTData, ce07I, SimpleUtils.ntohl(value)));
    }

    @Override
    public UserCard ReadUserCard(boolean paramBoolean) throws Exception {
        if (reader instanceof JuLiObuReader) {
            reader.OpenCard();
        }
        reader.apdu("");
        byte[] examData = reader.apdu("");
        reader.apdu("");
        byte[] accLocStateO15 = reader.apdu("");
        byte[] accOData = new byte[70];
        byte[] accTData = new byte[12];
        byte[] ce07I = reader.apdu("");
        byte[] value = reader.apdu("");
        CardInfoParser cardInfoParser = new CardInfoParser(accLocStateO15);
        currCardNum = SimpleUtils.bytes2hex(cardInfoParser.getIssuer()) + cardInfoParser.getSerialNo();
        issuerHex = SimpleUtils.bytes2hex(cardInfoParser.getIssuer());
        serialNo = cardInfoParser.getSerialNo();
        cardVersion = cardInfoParser.getVersion();
        maxBalance = SimpleUtils.ntohl(value);
        return new UserCard(accLocStateO15, examData, accOData, accTData, ce07I, SimpleUtils.ntohl(value));
    }

    @Override
    public byte[] ReadRecord(int count) throws Exception {
        if (!CardHandleClient.EtcChannel.JIANG_SU.getNetNo().equals(issuerHex)) {
            throw new Exception("卡片不是苏通卡");
        }
        if (reader instanceof JuLiObuReader) {
            reader.OpenCard();
        }
        String key = resolveKeyCode(false);
        String FUN = resolveKeyCodeFallback(false);
        reader.apdu("");
        try {
            // If verification fails, the retry happens only when the etc_3201_switch_pin switch is
            // "true" and isJiangSuCard accepts the current card number. Key and FUN may then be
            // swapped before one retry, whose failure propagates from this method; otherwise the
            // error goes to throwApduError.
            reader.apdu(key);
        } catch (Exception e) {
            if ("true".equals(ConfigManager.getString("etc_3201_switch_pin", "false")) && isJiangSuCard(currCardNum)) {
                if ("".equals(key)) {
                    key = "";
                    FUN = "";
                } else if ("".equals(key)) {
                    key = "";
                    FUN = "";
                }
                reader.apdu(key);
            } else {
                throwApduError(ReportErrorEnum.ERR_APDU.prefix, e.getMessage());
            }
        }

        // Let the OBU read the records itself when it supports it.
        if ("true".equals(ConfigManager.getString("", "true")) && count > 1 && maxBalance > 0
                && reader instanceof ObuReader) {
            // A configuration switch (default true), more than one record, a value above zero and
            // an ObuReader that reports read0018ByFun let the OBU read the records itself. The
            // 50-record limit below applies only when this path is not taken.
            ObuReader ir = (ObuReader) reader;
            if (ir.read0018ByFun()) {
                return ir.read0018(count, FUN);
            }
        }
        if (count > 50) {
            throw new Exception("记录长度不允许超过50[" + count + "]");
        }
        BytesBuffer list = new BytesBuffer();
        // Sends the record-read command once per record and appends each response. An
        // ApduException whose message matches the end marker stops the loop early and keeps the
        // records read so far; any other failure goes to throwApduError.
        for (int i = 0; i < count; i++) {
            try {
                byte[] result = reader.apdu(SimpleUtils.bytes2hex(new byte[]{}));
                list.append(result);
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
        return list.getValue();
    }

    @Override
    public Map<String, String> Load(int amount, String orderNo) throws Exception {
        if (!CardHandleClient.EtcChannel.JIANG_SU.getNetNo().equals(issuerHex)) {
            throw new Exception("卡片不是苏通卡");
        }
        flag = CFM_FLAG_ERR_NETWORK;
        reader.apdu("");
        String key = resolveKeyCode(false);
        try {
            // Same verify-and-retry rule as in ReadRecord, but only the key is swapped here.
            reader.apdu(key);
        } catch (Exception e) {
            if ("true".equals(ConfigManager.getString("etc_3201_switch_pin", "false")) && isJiangSuCard(currCardNum)) {
                if ("".equals(key)) {
                    key = "";
                } else if ("".equals(key)) {
                    key = "";
                }
                reader.apdu(key);
            } else {
                throwApduError(ReportErrorEnum.ERR_APDU.prefix, e.getMessage());
            }
        }

        HashMap<String, Object> outAL = new HashMap<>();
        // History entries are collected into the request first; a cardHistory value built from the
        // card number is added only when that step left none.
        addCardHistory(outAL, maxBalance);

        if (!outAL.containsKey("cardHistory")) {
            outAL.put("cardHistory", buildHistoryJson(currCardNum));
        }
        byte[] amountb = new byte[]{};

        // The init-for-load command is the command bytes, then the four bytes SimpleUtils.htonl
        // makes from the amount, then the terminal id decoded from hex.
        BytesBuffer sb = new BytesBuffer(amountb);
        sb.append(SimpleUtils.htonl(amount));
        sb.append(SimpleUtils.hex2bytes(terminalId));
        byte[] value;
        try {
            value = reader.apdu(SimpleUtils.bytes2hex(sb.getValue()));
        } catch (ApduException apduer) {
            // A status starting with 61 means, under ISO 7816, that response data is pending, so a
            // follow-up command fetches it. Any other status goes to throwApduError.
            if (!apduer.getMessage().startsWith("61")) {
                throwApduError(ReportErrorEnum.ERR_APDU.prefix, apduer.getMessage());
            }
            value = reader.apdu("");
        }
        // Init4LoadData splits the card's reply into balance, trace, random value and the other
        // fields sent to the server below.
        HcbClient.Init4LoadData initData = new HcbClient.Init4LoadData(value);


        try {
            outAL.put("orderNo", orderNo);
            outAL.put("cardNo", currCardNum);
            outAL.put("balance", String.valueOf(initData.ReadBalance()));
            outAL.put("randomValue", SimpleUtils.bytes2hex(initData.getRandom(), 4));
            outAL.put("serialNo", SimpleUtils.bytes2hex(initData.getTrace(), 2));
            outAL.put("tradeTime", (new Date()).getTime());
            outAL.put("terminateNo", terminalId);
            outAL.put("", amount);
            // requestCipher sends every entry collected in outAL to the server and returns the
            // card command it answers with.
            String cipher = requestCipher(outAL);
            // requestCipher already handles non-OK statuses; this catches an OK reply whose
            // content is null or empty.
            if (cipher == null || cipher.length() < 1) {
                throwApduError(ReportErrorEnum.ERR_HTTP.prefix, cipher + "]");
            }
            byte[] data = null;
            try {
                data = reader.apdu(cipher);
            } catch (ApduException e) {
                if (!e.getMessage().startsWith("61")) {
                    flag = CFM_FLAG_ERR_READER;
                    throwApduError(ReportErrorEnum.ERR_APDU.prefix, e.getMessage());
                }
                data = reader.apdu("");
            } catch (Exception e) {
                flag = CFM_FLAG_ERR_READER;
                throwApduError(ReportErrorEnum.ERR_APDU.prefix, e.getMessage());
            }
            // Reached after the card responds to the cipher, including via the 61 follow-up; only
            // then does flag report success.
            flag = CFM_FLAG_SUCC;
            BytesBuffer buf = new BytesBuffer(data);
            String orderSn = "";

            HashMap<String, String> outMM = new HashMap<>();
            outMM.put("NetNodeId", netNodeId);// 网点号
            outMM.put("TerminalId", terminalId); // 终端ID
            // Computed, not read from the card: balance 500 plus amount 100 gives "600".
            outMM.put("balanceAf", String.valueOf(initData.ReadBalance().intValue() + amount));
            // The first four bytes of the card's reply to the cipher are stored as hex when
            // present.
            byte[] cardbyte = buf.getValueN(0, 4);
            if (cardbyte != null) {
                outMM.put("", SimpleUtils.bytes2hex(cardbyte));
            }
            outMM.put("ChargeTrace", orderSn);
            outMM.put("CardTrace", SimpleUtils.bytes2hex(initData.getTrace()));
            return outMM;
        } catch (Exception e) {
            throw e;
        }
    }


    /**
     * Runs CipherTask synchronously and returns its content on OK. Otherwise it builds a
     * description from describeResult, or from the UNKNOWN_ERROR ordinal when there is no result,
     * and passes it to throwApduError. Analytics failures are printed and never change the
     * outcome.
     */
    private String requestCipher(HashMap<String, Object> outAL) throws Exception {
        CipherTask mCipherTask = new CipherTask(null);
        mCipherTask.syncExecute(new RequestParams(outAL));
        TaskResult taskResult = mCipherTask.getSyncResult();
        String cardbyte = "";
        boolean STATUS_OK = false;
        boolean STATUS_ERROR = false;
        if (taskResult != null) {
            switch (taskResult.getStatus()) {
                case OK:
                    STATUS_OK = true;
                    break;
                case ERROR:
                    STATUS_ERROR = true;
                    cardbyte = describeResult(taskResult);
                    break;
                default:
                    cardbyte = describeResult(taskResult);
                    break;
            }
        } else {
            cardbyte += TaskResult.Status.UNKNOWN_ERROR.ordinal();
        }
        if (STATUS_OK) {
            try {
                Analytics.getInstance().trackEvent(
                        "",
                        "label_obu_blue_sdk",
                        "key_cipher_http", "httpok");
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return (String) taskResult.getContent();
        }
        try {
            Analytics.getInstance().trackEvent(
                    "",
                    "label_obu_blue_sdk",
                    "key_cipher_http", "");
            String cardbyte1 = "";
            if (taskResult != null) {
                // For a non-ERROR status, the failure event carries the status ordinal. For ERROR,
                // it carries the exception message followed by the ordinal, for example "timeout"
                // plus the ERROR ordinal, and is left empty when there is no exception.
                if (!STATUS_ERROR && taskResult.getStatus() != null) {
                    cardbyte1 += "" + taskResult.getStatus().ordinal();
                } else if (taskResult.getException() != null) {
                    cardbyte1 += "" + taskResult.getException().getMessage();
                    if (taskResult.getStatus() != null) {
                        cardbyte1 += "" + taskResult.getStatus().ordinal();
                    }
                }
            }
            Analytics.getInstance().trackEvent(
                    "",
                    "label_obu_blue_sdk",
                    "key_cipher_http_fail", cardbyte1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        throwApduError(ReportErrorEnum.ERR_HTTP.prefix, cardbyte + ")");
        return "";
    }

    @Override
    public void logoff() throws Exception {

    }

    @Override
    public final void unLockCard() throws Exception {

    }

    /**
     * Only checks that the card belongs to this channel; when it does, the card is reported as not
     * locked.
     */
    @Override
    public boolean checkLocked() throws Exception {
        if (!CardHandleClient.EtcChannel.JIANG_SU.getNetNo().equals(issuerHex)) {
            throw new Exception("卡片不是苏通卡");
        }
        return false;
    }

    /**
     * Picks the verify key from cardVersion: one value below 64, another at exactly 64, and an
     * exception above. Because cardVersion is a signed byte, versions 0x80 to 0xFF compare as
     * negative and take the first branch, so only 0x41 to 0x7F throw. With isInit true the card is
     * read again first to refresh the version.
     */
    private String resolveKeyCode(boolean isInit) throws Exception {
        String retStr = "";
        if (isInit) {
            UserCard etc = ReadUserCard();
            cardVersion = (new CardInfoParser(etc.getF0015())).getVersion();
        }
        if (cardVersion < (byte) 64) {
            retStr = "";
        } else if (cardVersion == (byte) 64) {
            retStr = "";
        } else {
            throw new Exception(("不支持该版本的卡片:" + SimpleUtils.bytes2hex(new byte[]{cardVersion})));
        }
        return retStr;
    }

    /**
     * Same version rule as resolveKeyCode, but it yields the FUN value passed to the OBU's 0018
     * read and to readFile0018List.
     */
    private String resolveKeyCodeFallback(boolean isInit) throws Exception {
        String retStr = "";
        if (isInit) {
            UserCard etc = ReadUserCard();
            cardVersion = (new CardInfoParser(etc.getF0015())).getVersion();
        }
        if (cardVersion < (byte) 64) {
            retStr = "";
        } else if (cardVersion == (byte) 64) {
            retStr = "";
        } else {
            throw new Exception(("不支持该版本的卡片:" + SimpleUtils.bytes2hex(new byte[]{cardVersion})));
        }
        return retStr;
    }

    /**
     * Debit cards get an empty list without any card command. Other cards go through select and
     * the same verify-and-retry rule as ReadRecord before the records are read with the resolved
     * FUN value.
     */
    @Override
    public List<HcbFile0018> readCardHistoryList(int paramInt) throws Exception {
        if (!CardHandleClient.EtcChannel.JIANG_SU.getNetNo().equals(issuerHex)) {
            throw new Exception("卡片不是苏通卡");
        }
        if (isDebitCard(currCardNum)) {
            return new ArrayList<>();
        }
        if (reader instanceof JuLiObuReader) {
            reader.OpenCard();
        }
        String key = resolveKeyCode(false);
        String FUN = resolveKeyCodeFallback(false);
        reader.apdu("");
        try {
            reader.apdu(key);
        } catch (Exception e) {
            if ("true".equals(ConfigManager.getString("etc_3201_switch_pin", "false")) && isJiangSuCard(currCardNum)) {
                if ("".equals(key)) {
                    key = "";
                    FUN = "";
                } else if ("".equals(key)) {
                    key = "";
                    FUN = "";
                }
                reader.apdu(key);
            } else {
                throwApduError(ReportErrorEnum.ERR_APDU.prefix, e.getMessage());
            }
        }
        return readFile0018List(issuerHex, FUN, maxBalance, paramInt);
    }

    @Override
    public void handleExtra(final int amount, final long timestamp, final HashMap<String, String> outAL) throws Exception {
        // Runs readCardNumber, readUserCard(true) and prepareLoad on a background task. After a
        // network-preparation failure the result stays null, so only onReadError fires.
        AsyncTaskUtils.executeRunnableAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    readCardNumber();
                    readUserCard(true);
                    HashMap<String, Object> result = null;
                    try {
                        result = prepareLoad(amount, timestamp, outAL);
                    } catch (TdwGenPClient.SocketPrepareException e) {
                        e.printStackTrace();
                        if (listener != null) {
                            listener.onReadError(e);
                        }
                    }
                    if (result != null && listener != null) {
                        listener.onMapResponse(result);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onReadError(e);
                    }
                }
            }
        });
    }

    /**
     * Split-flow version of Load in which the server gets the card's raw init-for-load reply.
     * There is no key retry or history step, and card errors are rethrown as they are instead of
     * going through throwApduError.
     */
    public HashMap<String, Object> prepareLoad(int chargeValue, long chargeTime, HashMap<String, String> outMM) throws Exception {
        if (!CardHandleClient.EtcChannel.JIANG_SU.getNetNo().equals(issuerHex)) {
            throw new Exception("卡片不是苏通卡");
        }
        flag = CFM_FLAG_ERR_NETWORK;
        reader.apdu("");

        String key = resolveKeyCode(false);
        try {
            reader.apdu(key);
        } catch (Exception e) {
            throw e;
        }

        byte[] amountb = new byte[]{};

        BytesBuffer sb = new BytesBuffer(amountb);
        sb.append(SimpleUtils.htonl(chargeValue));
        sb.append(SimpleUtils.hex2bytes(terminalId));

        byte[] value;
        try {
            value = reader.apdu(SimpleUtils.bytes2hex(sb.getValue()));
        } catch (ApduException apduer) {
            if (!apduer.getMessage().startsWith("61")) {
                throw apduer;
            }
            value = reader.apdu("");
        }
        HcbClient.Init4LoadData initData = new HcbClient.Init4LoadData(value);

        try {
            // Concatenates, in this order, balance (4 bytes), trace (2), key version (1),
            // algorithm (1), random value (4) and MAC1 (4): sixteen bytes of card reply sent to
            // the server as hex.
            String apply = SimpleUtils.bytes2hex(initData.getBalance(), 4)
                    + SimpleUtils.bytes2hex(initData.getTrace(), 2)
                    + SimpleUtils.bytes2hex(new byte[]{initData.getVer()}, 1)
                    + SimpleUtils.bytes2hex(new byte[]{initData.getAlgorithm()}, 1)
                    + SimpleUtils.bytes2hex(initData.getRandom(), 4)
                    + SimpleUtils.bytes2hex(initData.getMac1(), 4);
            HashMap<String, Object> apply4LoadParams = new HashMap<String, Object>();
            apply4LoadParams.put("", apply);
            apply4LoadParams.put("", chargeTime);
            apply4LoadParams.put("", currCardNum);
            apply4LoadParams.put("serialNo", SimpleUtils.bytes2hex(initData.getTrace(), 2));
            apply4LoadParams.put("mac", SimpleUtils.bytes2hex(initData.getMac1(), 4));
            apply4LoadParams.put("terminateNo", terminalId);
            apply4LoadParams.put("randomValue", SimpleUtils.bytes2hex(initData.getRandom(), 4));
            apply4LoadParams.put("balance", String.valueOf(initData.ReadBalance()));


            // orderId and raiseValue are copied from the caller's map unchanged; the balance after
            // load below uses chargeValue, not raiseValue.
            String orderId = outMM.get("orderId");
            String amount = outMM.get("raiseValue");

            apply4LoadParams.put("orderId", orderId);
            apply4LoadParams.put("raiseValue", amount);
            String cipher = requestLoadCipher(apply4LoadParams);
            if (cipher == null || cipher.length() < 1) {
                // An OK server reply with empty content is raised as Apply4LoadException with that
                // content in the message.
                throw new HcbClient.Apply4LoadException(cipher + "]");
            }
            byte[] data = null;
            try {
                data = reader.apdu(cipher);
            } catch (ApduException e) {
                if (!e.getMessage().startsWith("61")) {
                    flag = CFM_FLAG_ERR_READER;
                    throw e;
                }
                data = reader.apdu("");
            } catch (Exception e) {
                flag = CFM_FLAG_ERR_READER;
                throw e;
            }

            flag = CFM_FLAG_SUCC;
            BytesBuffer buf = new BytesBuffer(data);

            HashMap<String, Object> retMM = new HashMap<>();
            retMM.put("NetNodeId", netNodeId);// 网点号
            retMM.put("TerminalId", terminalId); // 终端ID
            retMM.put("balanceAf", String.valueOf(initData.ReadBalance().intValue() + chargeValue));
            byte[] cardbyte = buf.getValueN(0, 4);
            if (cardbyte != null) {
                retMM.put("", SimpleUtils.bytes2hex(cardbyte));
            }
            retMM.put("ChargeTrace", "");
            retMM.put("CardTrace", SimpleUtils.bytes2hex(initData.getTrace()));
            return retMM;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Like requestCipher without analytics: any status other than OK is described through
     * describeResult and passed to throwApduError.
     */
    private String requestLoadCipher(HashMap<String, Object> apply4LoadParams) throws Exception {
        LoadCipherTask mCipherTask = new LoadCipherTask(null);
        mCipherTask.syncExecute(new RequestParams(apply4LoadParams));
        TaskResult<String> taskResult = mCipherTask.getSyncResult();
        String cardbyte = "";
        boolean STATUS_OK = false;
        if (taskResult != null) {
            switch (taskResult.getStatus()) {
                case OK:
                    STATUS_OK = true;
                    break;
                default:
                    cardbyte = describeResult(taskResult);
                    break;
            }
        } else {
            cardbyte += TaskResult.Status.UNKNOWN_ERROR.ordinal();
        }
        if (STATUS_OK) {
            return taskResult.getContent();
        } else {
            throwApduError(ReportErrorEnum.ERR_HTTP.prefix, cardbyte + ")");
            return "";
        }
    }

}
