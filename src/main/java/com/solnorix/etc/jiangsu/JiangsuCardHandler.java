/*
 * Drives a card reader for top-ups and history reads on cards whose network number matches the
 * channel from getChannel. Construction starts a background task that calls init, which stores the
 * terminal and node ids and possibly the reader. sendCommand runs the whole top-up on a worker:
 * optionally read the card with ReadUserCard, call Load, then read history, and report to the
 * callback. ReadUserCard fills the shared fields cardNetNo, cardNo, currCardNum and cardBalance,
 * which Load, ReadRecord, checkLocked and readCardHistoryList read later. Load sends the card's
 * reply data to a remote service twice through requestCipherKey and writes the returned MAC back
 * to the card.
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
import com.solnorix.etc.constanct.DateFormats;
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

public class JiangsuCardHandler extends CardHandleClient {
    private CardReadCallback callback;
    private String cardNetNo;
    private String cardNo;

    /**
     * Overwritten by ReadUserCard with the status parsed from file 0015.
     */
    private byte cardStatus = 0x10;
    /**
     * Balance from the last ReadUserCard call. It is zero until then, which turns off the batch
     * path in ReadRecord and is what Load passes to addCardHistory.
     */
    private int cardBalance = 0;

    private int cardCounter = 0;
    private int recordCounter = 0;
    /**
     * Handle of the init task started by initReader.
     */
    private AsyncTask<Void, Void, Void> asyncTask;

    public JiangsuCardHandler(Context context) throws Exception {
        super(context);
        initReader(context);
    }

    @Override
    protected void initReader(Context context) throws Exception {
        // init runs off the calling thread, so terminalId and netNodeId stay unset until the task
        // finishes; a Load that runs before then builds its commands without them.
        asyncTask = AsyncTaskUtils.executeRunnableAsync(new Runnable() {
            @Override
            public void run() {
                String terminalId = TerminalIdHelper.getTerminalId(getChannel());
                String netNodeId = TerminalIdHelper.getNetNodeId();
                try {
                    init(host, port, terminalId, netNodeId, timeout, trace, reader, pubKey);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void processData(byte[] pdata) throws Exception {
        // 不用实现
    }

    @Override
    public void setCallback(CardReadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void release() {
        this.callback = null;
    }

    @Override
    public void sendCommand(final int amount, final String orderNo) throws Exception {
        // Everything runs on a worker thread. Results and failures reach the caller only through
        // the callback, and only if the callback is still set when they arrive.
        AsyncTaskUtils.executeRunnableAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    // When the write-card option is off, the card is read here so that cardNetNo,
                    // currCardNum and cardBalance are current before Load checks them.
                    if (!WriteCardUtils.isWriteCardOptionOn()) {
                        readCardNumber();
                        ReadUserCard(true);
                    }
                    try {
                        Map<String, String> map = Load(amount, orderNo);
                        if (!WriteCardUtils.isWriteCardOptionOn()) {
                            // History is read after a Load that succeeded, and also in both catch
                            // blocks, so the history read is attempted whether the top-up passes
                            // or fails (as long as the option is off).
                            readCardHistoryTimed(50);
                        }
                        // Load returns either a map or throws, so map is null only if an override
                        // of Load returns null.
                        if (map != null) {
                            for (Map.Entry entry : map.entrySet()) {
                                AppLog.log("[" + entry.getKey() + "]:" + entry.getValue());
                            }
                            if (callback != null) {
                                callback.onMapResponse(map);
                            }
                        }
                    } catch (TdwGenPClient.SocketPrepareException e) {
                        e.printStackTrace();
                        if (!WriteCardUtils.isWriteCardOptionOn()) {
                            readCardHistoryTimed(50);
                        }
                        if (callback != null) {
                            callback.onReadError(e);
                        }
                    }
                } catch (Exception e) {
                    // The history read has its own try block so that its failure cannot hide the
                    // original exception passed to onReadError.
                    try {
                        if (!WriteCardUtils.isWriteCardOptionOn()) {
                            readCardHistoryTimed(50);
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onReadError(e);
                    }
                }
            }
        });
    }

    @Override
    protected EtcChannel getChannel() {
        return EtcChannel.GAN_SU;
    }

    @Override
    public void UpdateCardVersion(byte ver) throws Exception {
    }

    @Override
    public void UpdateCardFile(String filename, byte[] data) throws Exception {
    }

    @Override
    public void logoff() throws Exception {

    }

    @Override
    public void init(String host, int port, String terminalid, String netNodeId, int timeout, int trace,
                     CardReaderDevice reader, String pubKey) throws Exception {
        // Each file id maps to itself in the inherited fileMap.
        fileMap.put("0015", "0015");
        fileMap.put("0016", "0016");
        fileMap.put("0011", "0011");

        if (reader != null) { // 后台任务读到的 null 不覆盖其间 setReader 设置的读卡器
            this.reader = reader;
        }
        this.terminalId = terminalid;
        this.netNodeId = netNodeId;
    }

    @Override
    public UserCard ReadUserCard() throws Exception {

        // Only this reader type has to be opened before APDUs are sent.
        if (reader instanceof JuLiObuReader) {
            reader.OpenCard();
        }
        // Order matters: file 0016 is read after the first select, and file 0015 after the second
        // select, each from the directory chosen just before it.
        reader.apdu("00A40000023F00");
        byte[] file0016 = reader.apdu(this.getRead0016Cmd());
        reader.apdu("00A40000021001");
        byte[] file0015 = reader.apdu(this.getRead0015Cmd());


        // These three buffers are handed to UserCard still zero-filled; only the file data and the
        // balance come from the card.
        byte[] card = new byte[70];
        byte[] signData = new byte[12];
        byte[] cardInfo = new byte[43];
        // The 4-byte reply is read as a big-endian int by ntohl, e.g. 00 00 27 10 gives a balance
        // of 10000.
        byte[] resp_20 = reader.apdu("805C000204");
        CardInfoParser cardInfoParser = new CardInfoParser(file0015);
        // The card id is the net number in hex followed by the card number; the other methods use
        // it for history and as cardNo in Load.
        currCardNum = SimpleUtils.bytes2hex(cardInfoParser.getNetNo()) + cardInfoParser.getCardNo();
        cardNo = cardInfoParser.getCardNo();
        cardNetNo = SimpleUtils.bytes2hex(cardInfoParser.getNetNo());
        cardStatus = cardInfoParser.getCardStatus();
        cardBalance = SimpleUtils.ntohl(resp_20);

        UserCard UserCard = new UserCard(file0015, file0016, card, signData, cardInfo, SimpleUtils
                .ntohl(resp_20));
        return UserCard;
    }

    /**
     * 读取卡信息
     */
    @Override
    public UserCard ReadUserCard(boolean isFirst) throws Exception {


        if (reader instanceof JuLiObuReader) {
            reader.OpenCard();
        }
        reader.apdu("00A40000023F00");
        byte[] file0016 = reader.apdu(this.getRead0016Cmd());
        reader.apdu("00A40000021001");
        byte[] file0015 = reader.apdu(this.getRead0015Cmd());


        byte[] card = new byte[70];
        byte[] signData = new byte[12];
        byte[] cardInfo = new byte[43];
        byte[] resp_20 = reader.apdu("805C000204");
        CardInfoParser cardInfoParser = new CardInfoParser(file0015);
        currCardNum = SimpleUtils.bytes2hex(cardInfoParser.getNetNo()) + cardInfoParser.getCardNo();
        cardNetNo = SimpleUtils.bytes2hex(cardInfoParser.getNetNo());
        cardNo = cardInfoParser.getCardNo();
        cardStatus = cardInfoParser.getCardStatus();
        cardBalance = SimpleUtils.ntohl(resp_20);

        UserCard UserCard = new UserCard(file0015, file0016, card, signData, cardInfo, SimpleUtils
                .ntohl(resp_20));
        return UserCard;
    }

    @Override
    public byte[] ReadRecord(int recCount) throws Exception {
        // Refuses cards from other networks. The check uses cardNetNo from the last ReadUserCard,
        // so a new card must be read first.
        if (!EtcChannel.GAN_SU.getNetNo().equals(cardNetNo)) {
            throw new Exception("卡片不是陇通卡");
        }

        if (reader instanceof JuLiObuReader) {
            reader.OpenCard();
        }
        reader.apdu("00A40000021001");
        String selectCmd = buildSelectCommand(false);
        String pinCmd = buildPinCommand(false);
        try {
            reader.apdu(selectCmd);
        } catch (ApduException e) {
            throw e;
        }
        // Batch path: the config flag (which defaults to "true") must be set, more than one record
        // must be asked for, the stored balance must be above zero, and the reader must report
        // read0018ByFun support. The 50-record limit below does not apply to this path.
        if ("true".equals(ConfigManager.getString("etc_6201_read0018_batch", "true"))) {
            if (recCount > 1) {
                if (cardBalance > 0) {
                    if (reader instanceof ObuReader && ((ObuReader) reader).read0018ByFun())
                        return ((ObuReader) reader).read0018(recCount, pinCmd);
                }
            }
        }
        if (recCount > 50) {
            throw new Exception("记录长度不允许超过50[" + recCount + "]");
        }
        BytesBuffer bb = new BytesBuffer();

        for (int i = 0; i < recCount; i++) {
            try {
                // One record-read command per record number i+1, asking for 0x17 = 23 bytes each,
                // so 10 records give up to 230 bytes in bb.
                byte[] recCmd = new byte[]{0x00, (byte) 0xB2, (byte) (i + 1), (byte) 0xC4, 0x17};
                byte[] rec = reader.apdu(SimpleUtils.bytes2hex(recCmd));
                bb.append(rec);
            } catch (ApduException e) {
                Logger.debug(e.getMessage());
                // Status 6A83 is the standard "record not found" reply. It ends the loop early and
                // returns the records read so far; any other card error is rethrown.
                if (e.getMessage().equalsIgnoreCase("6A83")) {
                    break;
                }
                throw e;
            } catch (Exception e) {
                throw e;
            }
        }
        return bb.getValue();
    }


    @Override
    public boolean checkLocked() throws Exception {
        // Only the network is checked; a card that passes is always reported as unlocked.
        if (!EtcChannel.GAN_SU.getNetNo().equals(cardNetNo)) {
            throw new Exception("卡片不是陇通卡");
        }
        return false;
    }

    @Override
    public final void unLockCard() throws Exception {
    }

    @Override
    public Map<String, String> Load(int amount, String sTac) throws Exception {
        if (!EtcChannel.GAN_SU.getNetNo().equals(cardNetNo)) {
            throw new Exception("卡片不是陇通卡");
        }
        // flag records how far the top-up got: a network error until the card APDUs fail (reader
        // error) or the TAC step finishes (success).
        flag = CFM_FLAG_ERR_NETWORK;
        String pinCmd = "";
        pinCmd = buildSelectCommand(false);
        reader.apdu("00A40000021001");
        try {
            reader.apdu(pinCmd);
        } catch (ApduException e) {
            throw e;
        }
        HashMap map = new HashMap();
        // addCardHistory may add its own cardHistory entry. The fallback built from currCardNum is
        // used only when it does not.
        addCardHistory(map, cardBalance);
        if (!map.containsKey("cardHistory")) {
            map.put("cardHistory", buildHistoryJson(currCardNum));
        }

        // Init-for-load command: Lc 0x0B is 11 data bytes, made of 1 byte 01, 4 bytes of amount
        // and 6 bytes of terminal id. terminalId must therefore be 12 hex digits.
        BytesBuffer bb = new BytesBuffer(new byte[]{(byte) 0x80, 0x50, 0x00, 0x02, 0x0B, 0x01});
        bb.append(SimpleUtils.htonl(amount));
        bb.append(SimpleUtils.hex2bytes(terminalId));

        byte[] oRespSelect;
        try {
            oRespSelect = reader.apdu(SimpleUtils.bytes2hex(bb.getValue()));
        } catch (Exception e) {
            // A 61xx status word means the card has a reply waiting. The fixed follow-up command
            // fetches it; any other error is rethrown.
            if (e instanceof ApduException && ((ApduException) e).getMessage().startsWith("61")) {
                oRespSelect = reader.apdu("00C0000010");
            } else {
                throw e;
            }
        }
        // Balance, random value, card trace and MAC1 used below are all parsed from this card
        // reply.
        HcbClient.Init4LoadData ld = new HcbClient.Init4LoadData(oRespSelect);

        try {
            map.put("orderNo", sTac);//交易流水号=总流水号
            map.put("cardNo", currCardNum);
            map.put("balance", String.valueOf(ld.ReadBalance()));
            map.put("randomValue", SimpleUtils.bytes2hex(ld.getRandom(), 4));//交易随机数
            map.put("serialNo", SimpleUtils.bytes2hex(ld.getTrace(), 2));//ETC&CPU流水号
            map.put("tradeTime", new Date().getTime());//加扣款时间
            map.put("terminateNo", terminalId);//终端机编号
            map.put("incMny", amount);//充值金额
            map.put("type", 1);
            map.put("cardNo", currCardNum);

            // Key material is the 4-byte random value and the 2-byte trace in hex, followed by the
            // fixed suffix 8000, and it is sent with both requests.
            final String processKey = SimpleUtils.bytes2hex(ld.getRandom(), 4) + SimpleUtils.bytes2hex(ld.getTrace(), 2)
                    + "8000";

            map.put("processKey", processKey);
            map.put("mac", SimpleUtils.bytes2hex(ld.getMac1(), 4));
            // 执行mac1验证
            String macData = SimpleUtils.bytes2hex(ld.getBalance(), 4)
                    + SimpleUtils.bytes2hex(SimpleUtils.htonl(amount), 4) + "02" + terminalId;
            map.put("macData", macData);
            // Length in bytes as "00" plus one hex byte. With 8 + 8 + 2 + 12 hex digits the data
            // is 30 characters, which gives 15 bytes and "000F". Lengths above 255 bytes would
            // wrap in the byte cast.
            map.put("macLength", "00"
                    + SimpleUtils.bytes2hex(new byte[]{(byte) (macData.length() / 2)}));
            // First request: the remote service checks MAC1 and must reply with text starting
            // "41".
            String jsonR = requestCipherKey(map);
            if (jsonR == null || !jsonR.startsWith("41")) {
                throw new Exception("陇通卡加密机检验失败[" + jsonR + "]");
            }
            map.put("type", 0);//取TAC
            map.put("businessType", "0");
            map.put("cardNo", currCardNum);

            map.put("processKey", processKey);

            // The TAC command below has Lc 0x0B = 11 bytes; the 8-digit MAC gives 4, so tradeTime
            // must format to 14 hex digits (7 bytes). The second macData is then 36 digits, giving
            // length "0012".
            String tradeTime = DateFormats.compactDateTimeNoSepFormat.format(new Date());
            macData = SimpleUtils.bytes2hex(SimpleUtils.htonl(amount), 4) + "02" + terminalId + tradeTime;
            map.put("macData", macData);
            map.put("macLength", "00"
                    + SimpleUtils.bytes2hex(new byte[]{(byte) (macData.length() / 2)}));
            jsonR = requestCipherKey(map);
            if (jsonR == null || jsonR.length() <= 26 || !jsonR.startsWith("41")) {
                throw new Exception("陇通卡充值MAC异常[" + jsonR + "]");
            }
            // The 8 characters from offset 18 to 26 of the second reply are the MAC written to the
            // card, which is why replies of 26 characters or fewer are rejected.
            String mac = jsonR.substring(18, 26);

            byte[] respTAC = null;
            try {
                String tacCmd = "805200000B" + tradeTime + mac;
                respTAC = reader.apdu(tacCmd);
            } catch (ApduException e) {
                // Any card status other than 61xx sets the reader-error flag before throwApduError
                // is called.
                if (!e.getMessage().startsWith("61")) {
                    flag = CFM_FLAG_ERR_READER;
                    throwApduError(ReportErrorEnum.ERR_APDU.prefix, e.getMessage());
                }
                respTAC = reader.apdu("00C0000010");
            } catch (Exception e) {
                flag = CFM_FLAG_ERR_READER;
                throwApduError(ReportErrorEnum.ERR_APDU.prefix, e.getMessage());
            }
            flag = CFM_FLAG_SUCC;
            bb = new BytesBuffer(respTAC);
            HashMap<String, String> mapReturn = new HashMap<String, String>();
            mapReturn.put("NetNodeId", netNodeId);
            mapReturn.put("TerminalId", terminalId);
            // Expected balance after the top-up, computed here rather than read back: a balance of
            // 1000 and an amount of 500 give "1500".
            mapReturn.put("balanceAf", String.valueOf(ld.ReadBalance().intValue() + amount));

            // The TAC is the first 4 bytes of the card's reply to the write command.
            byte[] rr1 = bb.getValueN(0, 4);
            if (rr1 != null)
                mapReturn.put("TAC", SimpleUtils.bytes2hex(rr1));
            mapReturn.put("ChargeTrace", "");
            mapReturn.put("CardTrace", SimpleUtils.bytes2hex(ld.getTrace()));
            return mapReturn;
        } catch (Exception e) {

            throw e;

        }
    }

    /**
     * 强制网络获取加密key
     */
    private String requestCipherKey(HashMap<String, Object> map) throws Exception {
        // A blocking HTTP request sent with the whole map as parameters; it runs on the caller's
        // thread, which in sendCommand is the worker.
        SyncHttpTask httpTask = new SyncHttpTask(null);
        httpTask.syncExecute(new RequestParams(map));
        TaskResult taskResult = httpTask.getSyncResult();
        boolean httpStutas = false;
        // only an ERROR result reports the exception message instead of the status
        boolean reportException = true;
        String errorMessage = "";
        if (taskResult != null) {
            // OK returns the reply data. ERROR keeps reportException true, so the failure reason
            // is the exception message plus the status ordinal. Any other status, or no result at
            // all, gives "status:" plus the ordinal instead.
            switch (taskResult.getStatus()) {
                case OK: {

                    httpStutas = true;
                    reportException = false;
                    errorMessage = "";
                    break;
                }
                case ERROR:
                    errorMessage = describeResult(taskResult);
                    break;
                default:
                    errorMessage = describeResult(taskResult);
                    reportException = false;
                    break;
            }
        } else {
            errorMessage = "错误code:" + TaskResult.Status.UNKNOWN_ERROR.ordinal();
            reportException = false;
        }
        if (httpStutas) {
            try {
                Analytics.getInstance().trackEvent("etc_data", "label_obu_blue_sdk",
                        "key_cipher_http", "httpok");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The reply data is cast straight to String; Load then checks its prefix and length.
            return (String) taskResult.getData();
        } else {
            // http访问失败的
            String statusReason = "";
            try {
                Analytics.getInstance().trackEvent("etc_data", "label_obu_blue_sdk",
                        "key_cipher_http", "httpfail");
                if (taskResult != null) {
                    if (!reportException && taskResult.getStatus() != null) {
                        statusReason = "status:" + taskResult.getStatus().ordinal();
                    } else if (taskResult.getException() != null) {
                        statusReason = taskResult.getException().getMessage() + "";
                        if (taskResult.getStatus() != null) {
                            statusReason += taskResult.getStatus().ordinal();
                        }
                    }
                }
                Analytics.getInstance().trackEvent("etc_data", "label_obu_blue_sdk",
                        "key_cipher_http_fail", statusReason);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Both failure events are tracked before this call. The null return is reached only if
            // throwApduError returns normally.
            throwApduError(ReportErrorEnum.ERR_HTTP.prefix, "网络请求错误deposit-gsetc(" + errorMessage + ")");
            return null;
        }


    }

    private String buildSelectCommand(boolean force) throws Exception {
        return "0020000006313233343536";
    }

    private String buildPinCommand(boolean force) throws Exception {
        return "313233343536";
    }

    @Override
    public List<HcbFile0018> readCardHistoryList(int number) throws Exception {
        if (!EtcChannel.GAN_SU.getNetNo().equals(cardNetNo)) {
            throw new Exception("卡片不是陇通卡");
        }

        // Cards for which isDebitCard is true get an empty history without any card commands being
        // sent.
        if (isDebitCard(currCardNum)) {
            return new ArrayList<HcbFile0018>();
        }

        if (reader instanceof JuLiObuReader) {
            reader.OpenCard();
        }
        reader.apdu("00A40000021001");
        String selectCmd = buildSelectCommand(false);
        String pinCmd = buildPinCommand(false);
        try {
            reader.apdu(selectCmd);
        } catch (ApduException e) {
            throw e;
        }
        // Passes cardBalance from the last ReadUserCard, so the helper sees the balance read
        // before any top-up made since.
        return readFile0018List(cardNetNo, pinCmd, cardBalance, number);
    }
}
