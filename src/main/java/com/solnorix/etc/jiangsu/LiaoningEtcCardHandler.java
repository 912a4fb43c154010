/*
 * Reads Liaoning ETC cards and tops them up online through a CardReaderDevice. ReadUserCard
 * selects the card directories, reads files 0015 and 0016 and the balance, and caches the network
 * number, card number, version, key version and balance in fields that later calls check and use.
 * sendCommand runs on a background thread, may read the card first, then calls Load. Load verifies
 * the PIN, initialises the load on the card, gets the credit APDU from the server through
 * CipherTask and hands TAC and balance data to the callback. Load, ReadRecord, checkLocked and
 * readCardHistoryList throw unless an earlier card read set cardNetNo to the Liaoning network
 * number.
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
import com.solnorix.analytics.Analytics;
import com.solnorix.etc.card.CardHandleClient;
import com.solnorix.etc.card.CardReadCallback;
import com.solnorix.etc.card.TerminalIdHelper;
import com.solnorix.etc.config.ConfigManager;
import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.http.task.TaskResult;
import com.solnorix.etc.module.charge.WriteCardUtils;
import com.solnorix.etc.shanxi.CardInfoParser;
import com.solnorix.etc.utils.ReportErrorEnum;
import com.solnorix.etcobureader.reader.HcbFile0018;
import com.solnorix.etcobureader.reader.JuLiObuReader;
import com.solnorix.etcobureader.reader.ObuReader;
import com.solnorix.utils.AppLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiaoningEtcCardHandler extends CardHandleClient {
    /**
     * initReader only starts a background task, so reader, terminalId and netNodeId may still be
     * unset when the constructor returns.
     */
    public LiaoningEtcCardHandler(Context context) throws Exception {
        super(context);
        initReader(context);
    }

    /**
     * Null until ReadUserCard runs, so every network-number guard below throws before the first
     * card read.
     */
    private String cardNetNo; // 卡片网络号
    private byte cardVersion = 0x10; // 卡版本
    /**
     * Stays 0 until a card read, and ReadRecord takes the batch 0018 path only when it is above 0.
     */
    private int cardBalance = 0;
    private byte cardKeyVersion = 0x16;

    /**
     * Handle of the background task started by initReader.
     */
    private AsyncTask<Void, Void, Void> initTask;

    @Override
    protected void initReader(Context context) throws Exception {
        // Terminal and node IDs are fetched off the calling thread; an exception from init is only
        // printed, leaving the earlier reader and IDs in place.
        initTask = AsyncTaskUtils.executeRunnableAsync(new Runnable() {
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


    private CardReadCallback listener;

    @Override
    public void setCallback(CardReadCallback listener) {
        this.listener = listener;
    }

    @Override
    public void release() {
        // Only drops the callback; a sendCommand task still running then finds it null and reports
        // nothing.
        listener = null;
    }

    @Override
    public void sendCommand(final int amount, final String orderNo) throws Exception {
        // Everything runs on a background thread, and results and errors reach the caller only
        // through the listener, never as a thrown exception. With the write-card option off, the
        // card is read here first so Load sees a fresh card number, balance and version. With it
        // on, Load uses whatever an earlier read cached.
        AsyncTaskUtils.executeRunnableAsync(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (!WriteCardUtils.isWriteCardOptionOn()) {
                                readCardNumber();
                                ReadUserCard(true);
                            }
                            try {
                                Map<String, String> map = Load(amount, orderNo);
                                // The card history is re-read on the success path and on both
                                // error paths, and only when this method read the card itself.
                                if (!WriteCardUtils.isWriteCardOptionOn())readCardHistoryTimed(50);
                                // A null map produces no callback at all.
                                if (null != map) {
                                    for (Map.Entry<String, String> entry : map.entrySet()) {
                                        AppLog.log("[" + entry.getKey() + "]:" + entry.getValue());
                                    }
                                    if (listener != null) {
                                        listener.onMapResponse(map);
                                    }
                                }
                            } catch (TdwGenPClient.SocketPrepareException e) {
                                e.printStackTrace();
                                // If this history read throws, control falls to the outer catch,
                                // which tries the history read once more before reporting.
                                if (!WriteCardUtils.isWriteCardOptionOn())readCardHistoryTimed(50);
                                if (listener != null) {
                                    listener.onReadError(e);
                                }
                            }

                        } catch (Exception e) {
                            try {
                                // Wrapped in its own try so a failing history read cannot replace
                                // the original error reported below.
                                if (!WriteCardUtils.isWriteCardOptionOn())readCardHistoryTimed(50);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            e.printStackTrace();
                            if (listener != null) {
                                listener.onReadError(e);
                            }
                        }
                    }
                }
        );
    }

    @Override
    protected EtcChannel getChannel() {
        return CardHandleClient.EtcChannel.LIAO_NING;
    }

    @Override
    public void init(String host, int port, String terminalId, String netNodeId,
                     int timeout, int trace, CardReaderDevice reader, String pubKey) throws Exception {

        fileMap.put("0015", "0015");
        fileMap.put("0016", "0016");

        // Keeps a reader set through setReader while the background init ran, since that init may
        // pass null.
        if (reader != null) { // 后台任务读到的 null 不覆盖其间 setReader 设置的读卡器
            this.reader = reader;
        }
        this.terminalId = terminalId;
        this.netNodeId = netNodeId;
    }

    @Override
    public UserCard ReadUserCard() throws Exception {
        // OpenCard is issued only when the reader is a JuLiObuReader.
        if (reader instanceof JuLiObuReader)reader.OpenCard();

        reader.apdu("00A40000023F00");// 选择主目录
        byte[] ResultBuf0016 = reader.apdu(getRead0016Cmd());// 读取0016内容
        reader.apdu("00A40000021001");// 选择1001目录
        byte[] ResultBuf0015 = reader.apdu(getRead0015Cmd());// 读取0015内容
        // Zero-filled placeholder buffers passed to UserCard; no APDU fills them.
        byte[] apdu80cr1 = new byte[70];
        byte[] apdu00a42 = new byte[12];
        byte[] apdu84 = new byte[43];
        byte[] apdu805c = reader.apdu("805C000204");// 读取卡片余额
        CardInfoParser cip = new CardInfoParser(ResultBuf0015);
        // The card number is the hex network number followed by the serial from file 0015. It is
        // the value sent as cardNo and checked by isDebitCard.
        currCardNum = SimpleUtils.bytes2hex(cip.getNetNo()) + cip.getCardSerial();
        cardNetNo = SimpleUtils.bytes2hex(cip.getNetNo());
        cardVersion = cip.getVersion();
        cardKeyVersion = cip.getKeyVersion();
        // The four-byte balance response becomes the cached int that ReadRecord and Load use. The
        // same value goes into UserCard.
        cardBalance = SimpleUtils.ntohl(apdu805c);

        UserCard userCard = new UserCard(ResultBuf0015, // 0015
                ResultBuf0016, // 0016
                apdu80cr1,
                apdu00a42,
                apdu84,
                SimpleUtils.ntohl(apdu805c) // 余额
        );

        return userCard;
    }

    @Override
    public UserCard ReadUserCard(boolean readBankInfo) throws Exception {
        // Runs exactly the same APDU sequence and field updates as the no-argument ReadUserCard.
        if (reader instanceof JuLiObuReader)reader.OpenCard();
        reader.apdu("00A40000023F00");// 选择主目录
        byte[] ResultBuf0016 = reader.apdu(getRead0016Cmd());// 读取0016内容
        reader.apdu("00A40000021001");// 选择1001目录
        byte[] ResultBuf0015 = reader.apdu(getRead0015Cmd());// 读取0015内容
        byte[] apdu80cr1 = new byte[70];
        byte[] apdu00a42 = new byte[12];
        byte[] apdu84 = new byte[43];
        byte[] apdu805c = reader.apdu("805C000204");// 读取卡片余额
        CardInfoParser cip = new CardInfoParser(ResultBuf0015);
        currCardNum = SimpleUtils.bytes2hex(cip.getNetNo()) + cip.getCardSerial();
        cardNetNo = SimpleUtils.bytes2hex(cip.getNetNo());
        cardVersion = cip.getVersion();
        cardKeyVersion = cip.getKeyVersion();
        cardBalance = SimpleUtils.ntohl(apdu805c);

        UserCard userCard = new UserCard(ResultBuf0015, // 0015
                ResultBuf0016, // 0016
                apdu80cr1,
                apdu00a42,
                apdu84,
                SimpleUtils.ntohl(apdu805c) // 余额
        );

        return userCard;
    }

    @Override
    public void UpdateCardFile(String fileIdStr, byte[] fileContents) throws Exception {

    }

    @Override
    public void UpdateCardVersion(byte version) throws Exception {

    }

    @Override
    public void processData(byte[] dataBlock) throws Exception {


    }

    @Override
    public byte[] ReadRecord(int lastCount) throws Exception {
        // Throws when cardNetNo is null or belongs to another network, i.e. before any
        // ReadUserCard or after reading a foreign card.
        if (!CardHandleClient.EtcChannel.LIAO_NING.getNetNo().equals(cardNetNo)) { // 如果不是当前选择的网络卡，则抛异常
            throw new Exception("卡片不是辽通卡");
        }

        if (reader instanceof JuLiObuReader)reader.OpenCard();
        // The PIN is verified inside directory 1001 before any record read. A rejected verify is
        // turned into an APDU error report.
        reader.apdu("00A40000021001"); // 验证PIN前切换目录
        String apduPin = getPinVerifyApdu(false);// PIN校验指令
        String pin = getPinData(false);
        try {
            reader.apdu(apduPin);
        } catch (ApduException ite) {
            throwApduError(ReportErrorEnum.ERR_APDU.prefix, ite.getMessage());
        }


        // The batch reader is used only when the config flag is "true" (the default), more than
        // one record is wanted, the cached balance is positive, the reader is an ObuReader and it
        // reports read0018ByFun.
        if ("true".equals(ConfigManager.getString("etc_6201_read0018_batch", "true"))
                && lastCount > 1 && cardBalance > 0
                && reader instanceof ObuReader) {
            ObuReader obuR = (ObuReader) reader;
            if (obuR.read0018ByFun())
                return obuR.read0018(lastCount, pin);
        }


        // At most 50 records are read one by one; 51 fails here before any APDU is sent.
        if (lastCount > 50) throw new Exception("记录长度不允许超过50[" + lastCount + "]");
        BytesBuffer bbcz = new BytesBuffer();
        for (int n = 0; n < lastCount; n++) {
            try {
                // READ RECORD: P1 is the record number n+1, starting at 1. P2 0xC4 selects short
                // file 0x18 by record number (0xC4 >> 3 = 0x18), and Le 0x17 asks for 23 bytes.
                byte[] rec = new byte[]{0x00, (byte) (0xB2), (byte) (n + 1), (byte) 0xC4, 0x17};
                String r = SimpleUtils.bytes2hex(rec);
                bbcz.append(reader.apdu(r));
            } catch (ApduException ite) {
                Logger.debug(ite.getMessage());
                // Status 6A83 (record not found) ends the loop early. For example, lastCount 3 on
                // a card with two records returns just those two; any other error is reported.
                if (ite.getMessage().equalsIgnoreCase("6A83"))
                    break;
                else
                    throwApduError(ReportErrorEnum.ERR_APDU.prefix, ite.getMessage());
            }catch (Exception e) {
                throwApduError(ReportErrorEnum.ERR_APDU.prefix, e.getMessage());
            }
        }
        // The records come back concatenated in record-number order.
        return bbcz.getValue();
    }

    @Override
    public Map<String, String> Load(int loadMoney, String orderNO) throws Exception {//加钱
        if (!CardHandleClient.EtcChannel.LIAO_NING.getNetNo().equals(cardNetNo)) { // 如果不是当前选择的网络卡，则抛异常
            throw new Exception("卡片不是辽通卡");
        }

        // The flag marks how far the load got: network error until the server's credit APDU is
        // applied, reader error if that APDU fails, success after.
        flag = CFM_FLAG_ERR_NETWORK;
        String rcmd2 = "00A40000021001"; // 验证PIN前切换目录
        reader.apdu(rcmd2);
        String apduPin = getPinVerifyApdu(false);// PIN校验指令
        try {
            reader.apdu(apduPin);
        } catch (ApduException ite) {
            throwApduError(ReportErrorEnum.ERR_APDU.prefix, ite.getMessage());
        }


        HashMap<String, Object> params = new HashMap<String, Object>();
        // addCardHistory may add cardHistory from the cached balance; otherwise a history built
        // from the card number is sent.
        addCardHistory(params, cardBalance);
        if (!params.containsKey("cardHistory")) {
            params.put("cardHistory", buildHistoryJson(currCardNum));
        }

        // INITIALIZE FOR LOAD with Lc 0x0B = 11 data bytes: key index 0x01 (1), amount (4) and
        // terminal number (6). So the channel string must decode to exactly 6 bytes, i.e. 12 hex
        // characters.
        byte[] ResultBuf0000by = new byte[]{(byte) 0x80, (byte) 0x50, (byte) 0x00, (byte) 0x02, (byte) 0x0B, (byte) 0x01};
        BytesBuffer bb = new BytesBuffer(ResultBuf0000by);
        bb.append(SimpleUtils.htonl(loadMoney));
        String channel = detectChannel();
        // An empty result from the server, not just a failed request, stops the load here.
        if (TextUtils.isEmpty(channel)) {
            throw new Exception("辽通卡设备终端号获取失败，请重试");
        }
        bb.append(SimpleUtils.hex2bytes(channel));

        byte[] ResultBuf0020 = null;
        try {
            ResultBuf0020 = reader.apdu(SimpleUtils.bytes2hex(bb.getValue()));// 圈存初始化
        } catch (ApduException ite) {
            // ISO 7816 status 61xx means response data is waiting; any other status is reported as
            // an error.
            if (!ite.getMessage().startsWith("61")) {
                throwApduError(ReportErrorEnum.ERR_APDU.prefix, ite.getMessage());
            }
            // GET RESPONSE for 0x10 = 16 bytes, the expected length of the load-initialisation
            // reply.
            ResultBuf0020 = reader.apdu("00C0000010");
        }

        // Parses the initialisation reply into old balance, card transaction counter, random
        // number and MAC1, which the server needs to build the credit command.
        HcbClient.Init4LoadData init = new HcbClient.Init4LoadData(ResultBuf0020);
        try {
            params.put("orderNo", orderNO);
            params.put("cardNo", currCardNum);
            params.put("balance", String.valueOf(init.ReadBalance()));
            params.put("randomValue", SimpleUtils.bytes2hex(init.getRandom(), 4));
            params.put("serialNo", SimpleUtils.bytes2hex(init.getTrace(), 2));
            // Trade time is sent as epoch milliseconds.
            params.put("tradeTime", new Date().getTime());
            params.put("terminateNo", terminalId);
            params.put("incMny", loadMoney);
            params.put("mac", SimpleUtils.bytes2hex(init.getMac1(), 4));
            // The version byte is sent as a signed int, so values above 0x7F arrive negative.
            params.put("cardVersion", (int) cardVersion);

            // The server's reply is the hex credit APDU to send to the card.
            String apdu = sendHttpRequest(params);
            if (apdu == null || apdu.length() < 1) {
                throwApduError(ReportErrorEnum.ERR_HTTP.prefix, "圈存请求错误["+apdu+"]");
            }

            ResultBuf0020 = null;
            try {
                ResultBuf0020 = reader.apdu(apdu);
            } catch (ApduException ite) {
                if (!ite.getMessage().startsWith("61")) {
                    flag = CFM_FLAG_ERR_READER;
                    throwApduError(ReportErrorEnum.ERR_APDU.prefix, ite.getMessage());
                }
                ResultBuf0020 = reader.apdu("00C0000010");
            } catch (Exception e){
                flag = CFM_FLAG_ERR_READER;
                throwApduError(ReportErrorEnum.ERR_APDU.prefix, e.getMessage());
            }
            // Success is set only after the card accepted the server's APDU or its 61xx data was
            // fetched.
            flag = CFM_FLAG_SUCC;
        } catch (Exception ite) {
            throw ite;
        }

        BytesBuffer bbl = new BytesBuffer(ResultBuf0020);
        Map<String, String> map = new HashMap<String, String>();
        map.put("NetNodeId", netNodeId);
        map.put("TerminalId", terminalId);
        // The post-load balance is computed, not read back. For example, an old balance of 1000
        // and loadMoney 500 give "1500".
        map.put("balanceAf", String.valueOf(init.ReadBalance().intValue() + loadMoney));
        // The first 4 bytes of the credit reply are taken as TAC. It is added only when getValueN
        // returns bytes.
        byte[] tac = bbl.getValueN(0, 4);
        if (tac != null) map.put("TAC", (SimpleUtils.bytes2hex(tac)));
        map.put("ChargeTrace", "");
        map.put("CardTrace", (SimpleUtils.bytes2hex(init.getTrace())));
        return map;
    }

    /**
     * Runs CipherTask synchronously and returns its content on OK. Any other outcome is logged to
     * analytics and reported through throwApduError with the status description.
     */
    private String sendHttpRequest(HashMap<String, Object> params) throws Exception {
        CipherTask httpTask = new CipherTask(null);
        httpTask.syncExecute(new RequestParams(params));

        boolean isSuccessed = false;
        boolean isErrorStatus = false;
        String errMsg = "";
        TaskResult result = httpTask.getSyncResult();
        if (null == result) {
            errMsg = "错误code:" + TaskResult.Status.UNKNOWN_ERROR.ordinal();
        } else {
            switch (result.getStatus()) {
                case OK:
                    isSuccessed = true;
                    errMsg = "";
                    break;
                case ERROR:
                    errMsg = describeResult(result);
                    isErrorStatus = true;
                    break;
                default:
                    errMsg = describeResult(result);
                    break;
            }
        }
        if (isSuccessed) {
            try {
                Analytics.getInstance().trackEvent("etc_data", "label_obu_blue_sdk", "key_cipher_http", "httpok");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return (String) result.getContent();
        }else {
            try {
                Analytics.getInstance().trackEvent("etc_data", "label_obu_blue_sdk", "key_cipher_http", "httpfail");
                String errot = "";
                if (null != result) {
                    // For ERROR or a null status with an exception, the analytics text is the
                    // exception message followed by the status ordinal. Other statuses give
                    // "status:" plus the ordinal, e.g. "status:3".
                    if (isErrorStatus || result.getStatus() == null) {
                        if (null != result.getException()) {
                            errot += result.getException().getMessage();
                            if (null != result.getStatus())errot += result.getStatus().ordinal();
                        }
                    } else {
                        errot = "status:" + result.getStatus().ordinal();
                    }
                }
                Analytics.getInstance().trackEvent("etc_data", "label_obu_blue_sdk", "key_cipher_http_fail", errot);
            } catch (Exception e) {
                e.printStackTrace();
            }
            throwApduError(ReportErrorEnum.ERR_HTTP.prefix, "网络请求错误deposit-stetc(" + errMsg + ")");
        }
        // Reached only if throwApduError returns without throwing.
        return "";
    }

    @Override
    public void logoff() throws Exception {

    }

    @Override
    public boolean checkLocked() throws Exception {
        if (!CardHandleClient.EtcChannel.LIAO_NING.getNetNo().equals(cardNetNo)) { // 如果不是当前选择的网络卡，则抛异常
            throw new Exception("卡片不是辽通卡");
        }
        // Beyond the network check, no lock state is read from the card.
        return false;
    }

    @Override
    public List<HcbFile0018> readCardHistoryList(int lastCount) throws Exception {
        if (!CardHandleClient.EtcChannel.LIAO_NING.getNetNo().equals(cardNetNo)) { // 如果不是当前选择的网络卡，则抛异常
            throw new Exception("卡片不是辽通卡");
        }

        // Debit cards get an empty history without any APDU being sent.
        if(isDebitCard(currCardNum)) {
            return new ArrayList<HcbFile0018>();
        }

        if (reader instanceof JuLiObuReader)reader.OpenCard();
        reader.apdu("00A40000021001"); // 验证PIN前切换目录
        String apduPin = getPinVerifyApdu(false);// PIN校验指令
        String pin = getPinData(false);
        // Unlike ReadRecord, a failed PIN verify is rethrown as-is rather than converted into an
        // APDU error report.
        try {
            reader.apdu(apduPin);
        }catch (Exception e){
            throw e;
        }
        // The cached network number and balance are passed so the shared reader can choose how to
        // read file 0018.
        return readFile0018List(cardNetNo,pin,cardBalance,lastCount);
    }

    /**
     * 查询辽通卡圈存设备终端号
     */
    private String detectChannel() throws Exception {
        // Synchronously asks the parameter service for the "ln.deposit.device.no" value; Load uses
        // it as the terminal number in the load-initialisation command.
        HashMap<String, Object> httpParams = new HashMap<String, Object>();
        httpParams.put("key", "ln.deposit.device.no");
        QueryParamConfigTask httpTask = new QueryParamConfigTask(null);
        httpTask.syncExecute(new RequestParams(httpParams));

        boolean isSuccessed = false;
        String errMsg = "";
        TaskResult<String> result = httpTask.getSyncResult();
        if (null == result) {
            errMsg = "错误code:" + TaskResult.Status.UNKNOWN_ERROR.ordinal();
        } else {
            switch (result.getStatus()) {
                case OK:
                    isSuccessed = true;
                    errMsg = "";
                    break;
                default:
                    errMsg = describeResult(result);
                    break;
            }
        }
        if (isSuccessed) {
            return result.getContent();
        } else {
            // Any status other than OK is reported, with a null result described by the
            // UNKNOWN_ERROR ordinal.
            throwApduError(ReportErrorEnum.ERR_HTTP.prefix, "辽通卡圈存终端号网络请求错误query-param-config(" + errMsg + ")");
        }
        return "";
    }

    private String getPinVerifyApdu(boolean update) throws Exception {
        // VERIFY with Lc 06; its 6 data bytes are the same hex that getPinData returns.
        return "0020000006313233343536";
    }
    private String getPinData(boolean update) throws Exception {//获取Pin
        return "313233343536";
    }

    @Override
    public final void unLockCard() throws Exception {

    }
}
