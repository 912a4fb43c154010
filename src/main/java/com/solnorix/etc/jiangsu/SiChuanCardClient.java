/*
 * Runs the read and load sequence for cards on the SI_CHUAN network through a card reader. The
 * constructor starts a background init that stores terminal ids and the readable file ids, and
 * ReadUserCard caches the card number, network number, versions and balance. ReadRecord, Load,
 * checkLocked and readCardHistoryList refuse to run unless that cached network number matches the
 * channel's, so a card read must come first. sendCommand runs the whole chain off the calling
 * thread (card read, Load, then a timed history read) and passes the result map or the error to
 * the registered callback. Load asks the card for load-init data, posts it to a server, and sends
 * the server's reply back to the card.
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
 * Keeps per-card state in fields between calls, so ReadUserCard must run on the same instance
 * before the network-gated methods.
 */
public class SiChuanCardClient extends CardHandleClient {

    private CardReadCallback callback;
    /**
     * Starts at 0x10 and is overwritten by ReadUserCard. Load sends it to the server as an int.
     */
    private byte cardVersion = (byte) 0x10;
    private AsyncTask<Void, Void, Void> initTask;
    /**
     * Stays null until ReadUserCard runs, so every network check throws on a fresh instance.
     */
    private String cardNetNo;
    /**
     * Set from the card's balance response in ReadUserCard. It feeds the history data in Load, the
     * adjust-money query, and the batch-read condition in ReadRecord.
     */
    private int balance = 0;
    private byte fileVersion = (byte) 0x16;
    private final int initialMode = 0;
    private final int defaultMode = 1;

    public SiChuanCardClient(Context context) throws Exception {
        super(context);
        initReader(context);
    }

    @Override
    protected void initReader(Context context) throws Exception {
        // Init runs asynchronously, so the constructor can return before fileMap, terminalId and
        // netNodeId are filled. An exception thrown by init is only printed, and the client keeps
        // its previous values.
        initTask = AsyncTaskUtils.executeRunnableAsync(new Runnable() {
            @Override
            public void run() {
                String tid = TerminalIdHelper.getTerminalId(getChannel());
                String netNodeId = TerminalIdHelper.getNetNodeId();
                try {
                    init(host, port, tid, netNodeId, timeout, trace, reader, pubKey);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void setCallback(CardReadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void release() {
        // Only the callback is dropped. A sendCommand task already running finishes its card work,
        // and its null checks then keep it from reporting anything.
        callback = null;
    }

    @Override
    public void sendCommand(final int cmd, final String orderId) throws Exception {
        AsyncTaskUtils.executeRunnableAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    // With the write-card option on, the card is not read here. Load then relies
                    // on cardNetNo and currCardNum from an earlier read and throws if none was
                    // done.
                    if(!WriteCardUtils.isWriteCardOptionOn()) {
                        readCardNumber();
                        ReadUserCard(true);
                    }
                    try {
                        Map<String, String> map = Load(cmd, orderId);
                        if (!WriteCardUtils.isWriteCardOptionOn()) {
                            // The history read after a successful load is capped at 50 entries.
                            readCardHistoryTimed(50);
                        }
                        if (map != null) {
                            for (Map.Entry<String, String> entry : map.entrySet()) {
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
                    // The history read on the failure path has its own catch, so its error is only
                    // printed and the original exception is still the one passed to onReadError.
                    try {
                        if (!WriteCardUtils.isWriteCardOptionOn()) {
                            readCardHistoryTimed(50);
                        }
                    } catch (Exception ee) {
                        ee.printStackTrace();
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
        return EtcChannel.SI_CHUAN;
    }

    @Override
    public void init(String host, int port, String terminalId, String netNodeId, int timeout, int trace, CardReaderDevice reader, String pubKey) throws Exception {
        // Registers the file ids this channel can read, each mapped to itself.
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
    public UserCard ReadUserCard() throws Exception {
        if(reader instanceof JuLiObuReader) {
            reader.OpenCard();
        }
        reader.apdu("00A40000023F00");
        byte[] f0016 = reader.apdu(this.getRead0016Cmd());

        reader.apdu("00A40000021001");
        byte[] f0015 = reader.apdu(this.getRead0015Cmd());

        byte[] pin = new byte[70];
        byte[] f0017 = new byte[12];
        byte[] f0019 = new byte[43];

        byte[] paraballs = reader.apdu("805C000204");

        CardInfoParser parser = new CardInfoParser(f0015);
        // The card number is the hex network number followed by the serial. For example, network
        // bytes {0x12, 0x34} with serial S give "1234" + S.
        currCardNum = SimpleUtils.bytes2hex(parser.getNetNo()) + parser.getCardSerial();
        this.cardNetNo = SimpleUtils.bytes2hex(parser.getNetNo());
        this.cardVersion = parser.getCardVersion();
        this.fileVersion = parser.getFileVersion();
        // The balance comes from the 4-byte response converted with ntohl, and the same value is
        // passed into UserCard.
        this.balance = SimpleUtils.ntohl(paraballs);
        return new UserCard(f0015, f0016, pin, f0017, f0019, SimpleUtils.ntohl(paraballs));
    }

    @Override
    public UserCard ReadUserCard(boolean useCache) throws Exception {
        if(reader instanceof JuLiObuReader) {
            reader.OpenCard();
        }
        reader.apdu("00A40000023F00");
        byte[] f0016 = reader.apdu(this.getRead0016Cmd());

        reader.apdu("00A40000021001");
        byte[] f0015 = reader.apdu(this.getRead0015Cmd());

        byte[] pin = new byte[70];
        byte[] f0017 = new byte[12];
        byte[] f0019 = new byte[43];

        byte[] paraballs = reader.apdu("805C000204");

        CardInfoParser parser = new CardInfoParser(f0015);
        currCardNum = SimpleUtils.bytes2hex(parser.getNetNo()) + parser.getCardSerial();
        this.cardNetNo = SimpleUtils.bytes2hex(parser.getNetNo());
        this.cardVersion = parser.getCardVersion();
        this.fileVersion = parser.getFileVersion();
        this.balance = SimpleUtils.ntohl(paraballs);
        return new UserCard(f0015, f0016, pin, f0017, f0019, SimpleUtils.ntohl(paraballs));
    }

    @Override
    public void processData(byte[] data) throws Exception {
    }

    @Override
    public byte[] ReadRecord(int i) throws Exception {
        if (!EtcChannel.SI_CHUAN.getNetNo().equals(this.cardNetNo)) {
            throw new Exception("卡片不是蜀通卡");
        }
        if(reader instanceof JuLiObuReader) {
            reader.OpenCard();
        }
        reader.apdu("00A40000021001");

        String verifyCmd = this.getVerifyApdu(false);
        String pinCode = this.getPinCode(false);
        try {
            reader.apdu(verifyCmd);
        } catch (ApduException e) {
            throwApduError(ReportErrorEnum.ERR_APDU.prefix, e.getMessage());
        }
        // The config flag defaults to "true", so the batch path is enabled unless the config turns
        // it off.
        final boolean use5018 = "true".equals(ConfigManager.getString("etc_5101_read0018_batch", "true"));
        // The batch read is used only when more than one record is asked for, the cached balance
        // is positive, the reader is an ObuReader, and read0018ByFun returns true. It is tried
        // before the limit check below, so the 50-record cap applies only to the per-record loop.
        if(use5018 && i > 1 && balance > 0 && (this.reader instanceof ObuReader)) {
            ObuReader obuReader = (ObuReader) this.reader;
            boolean invoke = obuReader.read0018ByFun();
            if(invoke) {
                return obuReader.read0018(i, pinCode);
            }
        }
        if(i > 50) {
            throw new Exception("记录长度不允许超过50["+i+"]");
        }
        final BytesBuffer buffer = new BytesBuffer();
        for (int k = 0; k < i; k++) {
            try {
                // The third byte is the record number k + 1, so records 1 through i are requested
                // in order and their responses are concatenated.
                byte[] command = new byte[]{0, (byte) 0xB2, (byte)(k + 1), (byte) 0xC4, 0x17};
                byte[] bRet = this.reader.apdu(SimpleUtils.bytes2hex(command));
                buffer.append(bRet);
            } catch (ApduException e) {
                Logger.debug(e.getMessage());
                // Status 6A83 ends the loop early and returns what was gathered. For example, i =
                // 10 on a card holding 3 records returns those 3 records' bytes.
                if(e.getMessage().equalsIgnoreCase("6A83")) {
                    break;
                }
                throwApduError(ReportErrorEnum.ERR_APDU.prefix, e.getMessage());
            } catch (Exception e) {
                throwApduError(ReportErrorEnum.ERR_APDU.prefix, e.getMessage());
            }
        }
        return buffer.getValue();
    }

    @Override
    public Map<String, String> Load(int i, String chargeOrderId) throws Exception {
        if (!EtcChannel.SI_CHUAN.getNetNo().equals(this.cardNetNo)) {
            throw new Exception("卡片不是蜀通卡");
        }
        // Starts as the network-error flag. It changes to the reader-error flag only when the card
        // rejects the server reply, and to success after the card accepts it, so any earlier
        // failure leaves the network-error value.
        this.flag = CFM_FLAG_ERR_NETWORK;
        reader.apdu("00A40000021001");
        String verifyCmd = this.getVerifyApdu(false);
        byte[] bRet = null;
        try {
            reader.apdu(verifyCmd);
        } catch (ApduException e) {
            throwApduError(ReportErrorEnum.ERR_APDU.prefix, e.getMessage());
        }
        HashMap<String, Object> requestMap = new HashMap<String, Object>();
        // Card history is added from the cached balance. If addCardHistory leaves no "cardHistory"
        // key, one is built from the card number.
        this.addCardHistory(requestMap, this.balance);
        if (!requestMap.containsKey("cardHistory")) {
            requestMap.put("cardHistory", buildHistoryJson(currCardNum));
        }

        // The command is this fixed header followed by the 4-byte htonl amount and the device code
        // bytes.
        BytesBuffer buffer = new BytesBuffer(new byte[]{(byte)0x80, 0x50, 0x00, 0x02, 0x0B, 0x01});
        int money = i;
        // This option is off by default. When it is on, a server-supplied rqcMoney replaces the
        // amount, and any failure of that query is only printed, leaving money equal to i. Note
        // that incMny below still reports i, while money goes into the card command and balanceAf.
        if("true".equals(ConfigManager.getString("etc_5101_adjust_money", "false"))) {
            try {
                HashMap<String, Object> params = new HashMap<>();
                params.put("cardNo", currCardNum);
                params.put("orderId", chargeOrderId);
                params.put("balance", this.balance);
                AdjustMoney adjustMoney = queryAdjustMoney(params);
                if (adjustMoney != null) {
                    money = Integer.parseInt(adjustMoney.rqcMoney);
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        buffer.append(SimpleUtils.htonl(money));
        String deviceCode = detectChannel();
        // An empty or null device code aborts the load before anything is sent to the card.
        if(TextUtils.isEmpty(deviceCode)) {
            throw new Exception("蜀通卡设备终端号获取失败，请重试");
        }
        buffer.append(SimpleUtils.hex2bytes(deviceCode));
        try {
            bRet = reader.apdu(SimpleUtils.bytes2hex(buffer.getValue()) + "10");
        } catch (ApduException e) {
            // A status starting with 61 means response data is waiting, and that data is fetched
            // with the follow-up command. Any other status is reported as an APDU error.
            if (!e.getMessage().startsWith("61")) {
                throwApduError(ReportErrorEnum.ERR_APDU.prefix, e.getMessage());
            }
            bRet = reader.apdu("00C0000010");
        }

        // Parses the card's load-init response into the balance, random value, trace and MAC1 that
        // the server request needs.
        HcbClient.Init4LoadData initData = new HcbClient.Init4LoadData(bRet);
        try {
            requestMap.put("orderNo", chargeOrderId);
            requestMap.put("cardNo", currCardNum);
            requestMap.put("balance", String.valueOf(initData.ReadBalance()));
            // The second argument to bytes2hex limits how many bytes are encoded: 4 for the random
            // value and MAC, 2 for the trace.
            requestMap.put("randomValue", SimpleUtils.bytes2hex(initData.getRandom(), 4));
            requestMap.put("serialNo", SimpleUtils.bytes2hex(initData.getTrace(), 2));
            requestMap.put("onlineSn", SimpleUtils.bytes2hex(initData.getTrace(), 2));
            requestMap.put("tradeTime", new Date().getTime());
            requestMap.put("terminateNo", this.terminalId);
            requestMap.put("incMny", i);
            requestMap.put("mac", SimpleUtils.bytes2hex(initData.getMac1(), 4));
            requestMap.put("cardVersion", (int) cardVersion);
            // The server's response string is sent to the card as a hex command, so an empty
            // response is rejected before it reaches the reader.
            String response = postDepositRequest(requestMap);
            if (response == null || response.length() < 1) {
                this.throwApduError(ReportErrorEnum.ERR_HTTP.prefix, "圈存请求错误[" + response + "]");
            }
            bRet = null;
            try {
                bRet = reader.apdu(response);
            } catch (ApduException e) {
                if (!e.getMessage().startsWith("61")) {
                    flag = CFM_FLAG_ERR_READER;
                    throwApduError(ReportErrorEnum.ERR_APDU.prefix, e.getMessage());
                }
                bRet = reader.apdu("00C0000010");
            } catch (Exception e) {
                flag = CFM_FLAG_ERR_READER;
                throwApduError(ReportErrorEnum.ERR_APDU.prefix, e.getMessage());
            }
            flag = CFM_FLAG_SUCC;
            byte[] mesg;
            BytesBuffer pro = new BytesBuffer(bRet);
            HashMap<String, String> responseMap = new HashMap<String, String>();
            responseMap.put("NetNodeId", this.netNodeId);
            responseMap.put("TerminalId", this.terminalId);
            // The after-balance is the balance from the load-init response plus the loaded amount.
            responseMap.put("balanceAf", String.valueOf(initData.ReadBalance() + money));
            // The TAC is taken from the first four bytes of the card's reply to the server
            // command, and is left out when getValueN returns null.
            if ((mesg = pro.getValueN(0, 4)) != null) {
                responseMap.put("TAC", SimpleUtils.bytes2hex(mesg));
            }
            // ChargeTrace is always sent as an empty string, while CardTrace carries the full
            // trace from the init response.
            responseMap.put("ChargeTrace", "");
            responseMap.put("CardTrace", SimpleUtils.bytes2hex(initData.getTrace()));
            return responseMap;
        } catch (Exception e) {
            throw e;
        }
    }

    private String postDepositRequest(HashMap<String, Object> requestMap) throws Exception {
        // Runs the request synchronously and turns any status other than OK, or a null result,
        // into an HTTP error through throwApduError.
        CipherTask httpTask = new CipherTask(null);
        httpTask.syncExecute(new RequestParams(requestMap));
        TaskResult result = httpTask.getSyncResult();
        String errDesc = "";
        boolean isSuccess = true;
        // only an ERROR status reports the exception message instead of the status code
        boolean isErrorStatus = false;
        if (result != null) {
            switch (result.getStatus()) {
                case OK:
                    isSuccess = true;
                    break;
                case ERROR:
                    errDesc = describeResult(result);
                    isSuccess = false;
                    isErrorStatus = true;
                    break;
                default:
                    errDesc = describeResult(result);
                    isSuccess = false;
                    break;
            }
        } else {
            // A null result is described with the UNKNOWN_ERROR ordinal, because no status is
            // available to read.
            errDesc = "错误code:" + TaskResult.Status.UNKNOWN_ERROR.ordinal();
            isSuccess = false;
        }
        if (isSuccess) {
            try {
                Analytics.getInstance().trackEvent("etc_data", "label_obu_blue_sdk", "key_cipher_http", "httpok");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // On success the content is cast to String and passed on, unvalidated, to Load.
            return (String) result.getContent();
        } else {
            try {
                Analytics.getInstance().trackEvent("etc_data", "label_obu_blue_sdk", "key_cipher_http", "httpfail");
                String dimension = "";
                if (result != null) {
                    // For statuses other than ERROR the analytics dimension is "status:" plus the
                    // ordinal. For ERROR with an exception, it is the exception message followed
                    // by the ordinal.
                    if (!isErrorStatus && result.getStatus() != null) {
                        dimension = "status:" + result.getStatus().ordinal();
                    } else if (result.getException() != null) {
                        dimension = dimension + result.getException().getMessage();
                        if (result.getStatus() != null) {
                            dimension = dimension + result.getStatus().ordinal();
                        }
                    }
                }
                Analytics.getInstance().trackEvent("etc_data", "label_obu_blue_sdk", "key_cipher_http_fail", dimension);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The error text embeds errDesc from describeResult, or the unknown-error code when
            // the result is null.
            throwApduError(ReportErrorEnum.ERR_HTTP.prefix, "网络请求错误" + "deposit-stetc(" + errDesc + ")");
            return "";
        }
    }

    @Override
    public boolean checkLocked() throws Exception {
        // After the network check this always reports the card as unlocked.
        if (!EtcChannel.SI_CHUAN.getNetNo().equals(this.cardNetNo)) {
            throw new Exception("卡片不是蜀通卡");
        }
        return false;
    }

    @Override
    public List<HcbFile0018> readCardHistoryList(int maxSize) throws Exception {
        if(!EtcChannel.SI_CHUAN.getNetNo().equals(this.cardNetNo)) {
            throw new Exception("卡片不是蜀通卡");
        }
        // A debit card gets an empty list without any reader commands being sent.
        if(this.isDebitCard(this.currCardNum)) {
            return new ArrayList<>();
        }
        if(reader instanceof JuLiObuReader) {
            reader.OpenCard();
        }
        reader.apdu("00A40000021001");

        String verifyCmd = this.getVerifyApdu(false);
        String pinCode = this.getPinCode(false);
        try {
            reader.apdu(verifyCmd);
        } catch (Exception e) {
            throw e;
        }
        // Reading passes the cached network number, pin code and balance together with maxSize to
        // the shared reader.
        return readFile0018List(cardNetNo, pinCode, balance, maxSize);
    }

    /**
     * Fetches the device code from the server's parameter config under a fixed key. The returned
     * content is cast to String and checked for emptiness by Load.
     */
    private String detectChannel() throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("key", "sc.deposit.device.no");
        TaskResult result = syncExecuteTask(new QueryParamConfigTask(null), params, "蜀通卡圈存终端号网络请求错误query-param-config");
        return (String) result.getContent();
    }

    /**
     * Returns whatever AdjustMoney the task yields, which may be null. Load treats null as no
     * adjustment.
     */
    private AdjustMoney queryAdjustMoney(HashMap<String, Object> params) throws Exception {
        TaskResult result = syncExecuteTask(new AdjustMoneyTask(null), params, "网络请求错误query-adjust-money");
        return (AdjustMoney) result.getContent();
    }


    /**
     * Returns the same fixed command whatever hasMac is.
     */
    private String getVerifyApdu(boolean hasMac) throws Exception {
        return "0020000006313233343536";
    }

    /**
     * Returns the same fixed value whatever hasMac is, and it is used by the batch record and
     * history reads.
     */
    private String getPinCode(boolean hasMac) throws Exception {
        return "313233343536";
    }

    /**
     * Updating card files, updating the card version, logoff and unlocking do nothing for this
     * channel.
     */
    @Override
    public void UpdateCardFile(String fileid, byte[] fileData) throws Exception {
    }

    @Override
    public void UpdateCardVersion(byte cardVersion) throws Exception {
    }

    @Override
    public void logoff() throws Exception {
    }

    @Override
    public final void unLockCard() throws Exception {
    }
}
