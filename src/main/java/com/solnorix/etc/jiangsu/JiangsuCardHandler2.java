/*
 * Tops up (loads) an ETC card through a CardReaderDevice, pairing card APDUs with two backend
 * requests. ReadUserCard must run first: it stores the card's network number, card id, version and
 * balance in fields. Load, ReadRecord, readCardHistoryList and checkLocked then reject any card
 * whose network number differs from the SHAN_DONG_02 channel's. Load selects directory 1001,
 * verifies a PIN, sends a load-initialisation command, posts that response to a cipher service and
 * forwards the returned command to the card, building a result map. sendCommand runs this sequence
 * on a background thread and reports through the CardReadCallback.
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
import com.solnorix.async.AsyncTaskUtils;
import com.solnorix.analytics.Analytics;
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

public class JiangsuCardHandler2 extends CardHandleClient {

    /**
     * Receives the result map or error from sendCommand. release clears it, and every use checks
     * for null first, so a released handler reports nothing.
     */
    private CardReadCallback mCallback;

    private static String logTag2 = JiangsuCardHandler2.class.getSimpleName();
    private AsyncTask<Void, Void, Void> initTask;
    /**
     * Refreshed from file 0015 by each ReadUserCard. The initial 0x10 is below 0x40, so before any
     * read the PIN helpers choose the three-byte verify command.
     */
    private byte cardVersion = (byte) 0x10;
    /**
     * netNo and cardId are set only by ReadUserCard. netNo is compared with the channel's network
     * number before loading, reading records or history, and in checkLocked.
     */
    private String netNo;
    private String cardId;

    // 卡上余额
    private int balance = 0;

    /**
     * initReader only schedules init, so the constructor returns before the terminal id, net node
     * id and reader are assigned.
     */
    public JiangsuCardHandler2(Context context) throws Exception {
        super(context);
        initReader(context);
    }

    @Override
    protected void initReader(Context context) throws Exception {
        // init runs on a background thread. An exception there is only printed, which leaves
        // terminalId and netNodeId unset for later requests.
        initTask = AsyncTaskUtils.executeRunnableAsync(new Runnable() {
            @Override
            public void run() {
                // The terminal id depends on getChannel, so changing the channel also changes the
                // id sent in load requests.
                String terminalId = TerminalIdHelper
                    .getTerminalId(getChannel());
                String netNodeId = TerminalIdHelper.getNetNodeId();
                try {
                    init(host, port, terminalId, netNodeId, timeout, trace,
                        reader, pubKey);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void setCallback(CardReadCallback callback) {
        mCallback = callback;
    }

    @Override
    public void release() {
        mCallback = null;
    }

    /**
     * Runs read, load and history read off the calling thread. The outcome goes only to mCallback:
     * onMapResponse on success, onReadError on failure.
     */
    @Override
    public void sendCommand(final int amount, final String orderNo) throws Exception {

        // 发送给标签
        AsyncTaskUtils.executeRunnableAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    // When the write-card option is off, the card is read first so that netNo,
                    // balance and currCardNum are current. When it is on, Load uses whatever an
                    // earlier read left in those fields.
                    if (!WriteCardUtils.isWriteCardOptionOn()) {
                        readCardNumber();
                        ReadUserCard(true);
                    }
                    try {
                        Map<String, String> orederResultMap = JiangsuCardHandler2.this
                            .Load(amount, orderNo);
                        if (!WriteCardUtils.isWriteCardOptionOn()) {
                            // Card history is read after the load on the success path and on both
                            // failure paths, and only when the write-card option is off.
                            readCardHistoryTimed(50);
                        }
                        // A null map produces neither a log nor a callback.
                        if (orederResultMap != null) {
                            for (Map.Entry<String, String> entry : orederResultMap
                                .entrySet()) {
                                AppLog.log("[" + entry.getKey() + "]:"
                                    + entry.getValue());
                            }
                            if (mCallback != null) {
                                mCallback.onMapResponse(orederResultMap);
                            }
                        }
                    } catch (TdwGenPClient.SocketPrepareException e) {
                        // Socket preparation failures are reported the same way as other errors
                        // but are caught inside the outer try, so the outer handler does not run
                        // for them.
                        e.printStackTrace();
                        if (!WriteCardUtils.isWriteCardOptionOn()) {
                            readCardHistoryTimed(50);
                        }
                        if (mCallback != null) {
                            mCallback.onReadError(e);
                        }
                    }
                } catch (Exception e) {
                    // A failure while reading history here is printed and dropped, so the original
                    // load error still reaches the callback.
                    try {
                        if (!WriteCardUtils.isWriteCardOptionOn()) {
                            readCardHistoryTimed(50);
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    e.printStackTrace();
                    if (mCallback != null) {
                        mCallback.onReadError(e);
                    }
                }
            }
        });
    }

    @Override
    protected EtcChannel getChannel() {
        // Used by initReader to derive the terminal id.
        return EtcChannel.SHAN_DONG_02;
    }

    @Override
    public void init(String ip, int port, String terminalId, String netNodeId,
                     int timeout, int trace, CardReaderDevice reader, String pubKey)
        throws Exception {
        // Registers file ids 0015, 0016 and 0019 in the inherited fileMap, each mapped to itself.
        fileMap.put("0015", "0015");
        fileMap.put("0016", "0016");
        fileMap.put("0019", "0019");
        if (reader != null) { // 后台任务读到的 null 不覆盖其间 setReader 设置的读卡器
            this.reader = reader;
        }

        // These values are later placed in the load request and the result map.
        this.terminalId = terminalId;
        this.netNodeId = netNodeId;
    }

    @Override
    public UserCard ReadUserCard() throws Exception {

        // Only JuLiObuReader readers get an explicit OpenCard before the first APDU.
        if (reader instanceof JuLiObuReader) {
            reader.OpenCard();
        }
        // 选卡
        reader.apdu("00A40000023F00");

        // 读0016
        byte[] fc0016 = reader.apdu(getRead0016Cmd());

        // 读卡片
        reader.apdu("00A40000021001");
        // File 0016 is read under 3F00, then 1001 is selected before 0015 is read. Swapping these
        // steps would read the wrong files.
        byte[] readCard0015 = reader.apdu(getRead0015Cmd());

        // 0012、0019、0018未读取，置空
        byte[] fc0012 = new byte[70];

        // Files 0012, 0019 and 0018 are not read here. They are passed as zero-filled arrays of
        // fixed length so UserCard gets every file.
        byte[] fc0019 = new byte[12];

        byte[] fc0018 = new byte[43];

        // 读余额
        byte[] balanceInit = reader.apdu("805C000204");
        // currCardNum is the hex of the network number bytes followed by the card id; for example,
        // hex "NNNN" and id "CCCC" give "NNNNCCCC". Load, readCardHistoryList and history building
        // use it.
        CardInfoParser cardInfoParser = new CardInfoParser(readCard0015);
        currCardNum = SimpleUtils.bytes2hex(cardInfoParser.getNetNoBytes())
            + cardInfoParser.getCardId();
        cardId = cardInfoParser.getCardId();
        netNo = SimpleUtils.bytes2hex(cardInfoParser.getNetNoBytes());
        cardVersion = cardInfoParser.getCardVersion();

        // The cached balance feeds Load's history parameters, the batch-read condition in
        // ReadRecord and readFile0018List.
        balance = SimpleUtils.ntohl(balanceInit);

        return new UserCard(readCard0015, fc0016, fc0012, fc0019, fc0018,
            SimpleUtils.ntohl(balanceInit));
    }

    /**
     * isReadHistory is ignored. The reads and field updates match ReadUserCard(), except that the
     * balance is read before the placeholder arrays are made.
     */
    @Override
    public UserCard ReadUserCard(boolean isReadHistory) throws Exception {

        if (reader instanceof JuLiObuReader) {
            reader.OpenCard();
        }

        // 选卡
        reader.apdu("00A40000023F00");

        // 读0016
        byte[] fc0016 = reader.apdu(getRead0016Cmd());

        // 读卡片
        reader.apdu("00A40000021001");
        byte[] readCard0015 = reader.apdu(getRead0015Cmd());
        // 读余额
        byte[] balanceInit = reader.apdu("805C000204");

        // 0012、0019、0018未读取，置空
        byte[] fc0012 = new byte[70];

        byte[] fc0019 = new byte[12];

        byte[] fc0018 = new byte[43];

        CardInfoParser cardInfoParser = new CardInfoParser(readCard0015);
        currCardNum = SimpleUtils.bytes2hex(cardInfoParser.getNetNoBytes())
            + cardInfoParser.getCardId();
        netNo = SimpleUtils.bytes2hex(cardInfoParser.getNetNoBytes());
        cardId = cardInfoParser.getCardId();
        cardVersion = cardInfoParser.getCardVersion();
        balance = SimpleUtils.ntohl(balanceInit);

        return new UserCard(readCard0015, fc0016, fc0012, fc0019, fc0018,
            SimpleUtils.ntohl(balanceInit));
    }

    @Override
    public byte[] ReadRecord(int num) throws Exception {
        // 判断是鲁通卡
        if (!EtcChannel.SHAN_DONG_02.getNetNo().equals(netNo)) {
            // Thrown before any APDU is sent. Because netNo is set only by ReadUserCard, the card
            // must be read before calling this.
            throw new Exception("卡片不是鲁通卡");
        }
        final String verifyPinCmd;
        String pin;
        if (reader instanceof JuLiObuReader) {
            reader.OpenCard();
        }
        // 选择1001目录
        reader.apdu("00A40000021001");

        // 校验Pin
        verifyPinCmd = getVerifyApdu(false);

        // The PIN is kept next to its command so the batch read receives the PIN that was actually
        // verified.
        pin = getVerifyPin(false);

        // If verification fails and the etc_3702_switch_pin config is "false" (its default), the
        // error is reported as an APDU error. Otherwise the other of the two known verify commands
        // is tried once, and pin is switched to match.
        try {
            reader.apdu(verifyPinCmd);
        } catch (ApduException e) {
            if ("false".equals(ConfigManager.getString(
                "etc_3702_switch_pin", "false"
            ))) {
                throwApduError(ReportErrorEnum.ERR_APDU.prefix, e.getMessage());
            } else {
                // A verify command that matches neither known form is simply resent unchanged.
                String newPinCmd = verifyPinCmd;
                if ("0020000006313233343536".equals(verifyPinCmd)) {
                    // 6位密码
                    pin = "123456";
                    newPinCmd = "0020000003123456";
                } else if ("0020000003123456".equals(verifyPinCmd)) {
                    // 3位密码
                    pin = "313233343536";
                    newPinCmd = "0020000006313233343536";
                }
                // 开关逻辑异常后尝试交叉校验PIN
                reader.apdu(newPinCmd);
            }
        }

        // The batch path applies only when this config is "true" (its default), more than one
        // record is wanted, the balance is positive, and the ObuReader reports read0018ByFun. It
        // returns before the 50-record limit below is checked.
        if ("true".equals(ConfigManager.getString("etc_3702_read0018_batch", "true"))) {
            if (num > 1 && balance > 0 && reader instanceof ObuReader) {
                ObuReader obuReader = (ObuReader)reader;
                if (obuReader.read0018ByFun()) {
                    return obuReader.read0018(num, pin);
                }
            }
        }

        if (num > 50) {
            throw new Exception("记录长度不允许超过50[" + num + "]");
        }

        BytesBuffer buffer = new BytesBuffer();

        // Each pass reads record i + 1, so num = 3 reads records 1, 2 and 3, and their bytes are
        // appended in that order.
        for (int i = 0; i < num; i++) {
            // 读0018
            try {
                byte[] record = reader.apdu(
                    SimpleUtils.bytes2hex(new byte[]
                                              {0x00, (byte) 0xB2, (byte) (i + 1), (byte) 0xC4, 0x17}
                    )
                );
                buffer.append(record);
            } catch (ApduException e) {
                Logger.debug(e.getMessage());
                // Status 6A83 (record not found in ISO 7816) ends the loop and keeps the records
                // already read. For example, num = 10 on a card holding 4 records returns those 4.
                // Any other failure is reported as an APDU error.
                if (e.getMessage().equalsIgnoreCase("6A83")) {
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
    public Map<String, String> Load(int amount, String orderNumber)
        throws Exception {

        // flag begins as a network error, becomes a reader error if the final card command fails,
        // and becomes success after that command. This lets the caller tell where a load stopped.
        final String verifyPinCmd;

        // 判断是鲁通卡
        if (!EtcChannel.SHAN_DONG_02.getNetNo().equals(netNo)) {
            throw new Exception("卡片不是鲁通卡");
        }

        // 默认为网络错误
        flag = CFM_FLAG_ERR_NETWORK;

        // 选择1001目录
        reader.apdu("00A40000021001");
        verifyPinCmd = getVerifyApdu(false);

        try {
            reader.apdu(verifyPinCmd);
        } catch (ApduException e) {
            if ("false".equals(ConfigManager.getString(
                "etc_3702_switch_pin", "false"
            ))) {
                throwApduError(ReportErrorEnum.ERR_APDU.prefix, e.getMessage());
            } else {
                // Same PIN fallback as ReadRecord, but no PIN value is tracked here.
                String newPinCmd = verifyPinCmd;
                if ("0020000006313233343536".equals(verifyPinCmd)) {
                    newPinCmd = "0020000003123456";
                } else if ("0020000003123456".equals(verifyPinCmd)) {
                    newPinCmd = "0020000006313233343536";
                }
                // 开关逻辑异常后尝试交叉校验PIN
                reader.apdu(newPinCmd);
            }
        }

        // param gathers the card history for the cipher request. If addCardHistory adds none, a
        // history built from currCardNum is used.
        HashMap<String, Object> param = new HashMap<String, Object>();
        addCardHistory(param, balance);
        if (!param.containsKey("cardHistory")) {
            param.put("cardHistory", buildHistoryJson(currCardNum));
        }
        // 初始化圈存
        BytesBuffer buff = new BytesBuffer(new byte[]
                                               {(byte) 0x80, (byte) 0x50, 0x00, 0x02, 0x0b, 0x01});

        // 查询调整金额
        int adjustMoney = 0;
        // The adjustment lookup runs only when etc_sd_adjust_money is "true". Any failure,
        // including a non-numeric radjustMoney, is printed and leaves adjustMoney at 0.
        if ("true".equals(ConfigManager.getString("etc_sd_adjust_money", "false"))) {
            try {
                HashMap<String, Object> param2 = new HashMap<String, Object>();
                param2.put("cardNo", currCardNum);
                AdjustMoney money = queryAdjustMoney(param2);
                // 当前充值金额+调整金额
                if (money != null) {
                    adjustMoney = Integer.parseInt(money.radjustMoney);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 圈存金额
        buff.append(SimpleUtils.htonl((adjustMoney + amount)));
        // The amount loaded onto the card is amount plus adjustMoney. For example, 10000 plus 200
        // writes 10200 via htonl, followed by six zero bytes.
        buff.append(SimpleUtils.hex2bytes("000000000000"));

        byte[] initResp;

        // 发了初始化命令
        try {
            initResp = reader.apdu(SimpleUtils.bytes2hex(buff.getValue()));
        } catch (ApduException e) {
            // A 61xx status means response data is waiting, so it is fetched with the ISO 7816 GET
            // RESPONSE command. Any other status is rethrown.
            if (e.getMessage().startsWith("61")) {
                initResp = reader.apdu("00C0000010");
            } else {
                throw e;
            }
        }

        // The parsed initialisation response supplies the pre-load balance, random value, card
        // trace and MAC1 for the request.
        HcbClient.Init4LoadData init4LoadData = new HcbClient.Init4LoadData(
            initResp);

        try {
            param.put("orderNo", orderNumber);
            param.put("cardNo", currCardNum);
            param.put("balance",
                String.valueOf(init4LoadData.ReadBalance()));
            param.put("randomValue",
                SimpleUtils.bytes2hex(init4LoadData.getRandom(), 4));
            param.put("serialNo",
                SimpleUtils.bytes2hex(init4LoadData.getTrace(), 2));
            param.put("tradeTime", (new Date()).getTime());
            param.put("terminateNo", terminalId);
            // incMny is the requested amount alone. The adjustment appears only in the card
            // command and in balanceAf.
            param.put("incMny", amount);
            param.put("mac",
                SimpleUtils.bytes2hex(init4LoadData.getMac1(), 4));

            // 请求云端加密
            String nextStr = requestCipher(param);

            // A null or empty cipher reply is reported as an HTTP error.
            if (nextStr == null || nextStr.length() < 1) {
                throwApduError(ReportErrorEnum.ERR_HTTP.prefix, "圈存请求错误["
                    + nextStr + "]");
            }

            byte[] outResp = null;
            try {
                // The cipher service's reply is sent to the card as a raw APDU. A 61xx status is
                // again resolved with GET RESPONSE, and other failures set the reader-error flag.
                outResp = reader.apdu(nextStr);
            } catch (ApduException e) {
                if (!e.getMessage().startsWith("61")) {
                    flag = CFM_FLAG_ERR_READER;
                    throwApduError(ReportErrorEnum.ERR_APDU.prefix, e.getMessage());
                }
                outResp = reader.apdu("00C0000010");
            } catch (Exception e) {
                flag = CFM_FLAG_ERR_READER;
                throwApduError(ReportErrorEnum.ERR_APDU.prefix, e.getMessage());
            }
            flag = CFM_FLAG_SUCC;
            // 获取返回值
            BytesBuffer buffer = new BytesBuffer(outResp);

            // 初始化返回结果
            HashMap<String, String> resultMap = new HashMap<String, String>();
            // balanceAf is computed rather than read back: a pre-load balance of 5000 with amount
            // 10000 and adjustment 200 gives 15200.
            resultMap.put("NetNodeId", netNodeId);
            resultMap.put("TerminalId", terminalId);

            // 圈存后的余额
            resultMap.put("balanceAf",
                String.valueOf(init4LoadData.ReadBalance() + adjustMoney + amount));

            // TAC
            byte[] tacByte = buffer.getValueN(0, 4);
            // The TAC is the first four bytes of the final card response and is added only when
            // those bytes are available.
            if (tacByte != null) {
                resultMap.put("TAC", SimpleUtils.bytes2hex(tacByte));
            }

            // 商户流水
            resultMap.put("ChargeTrace", "");

            // 圈存流水
            resultMap.put("CardTrace",
                SimpleUtils.bytes2hex(init4LoadData.getTrace()));

            // CardTrace comes from the initialisation response, not from the final card response.
            return resultMap;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Runs the cipher request synchronously on the calling thread. On an OK status it returns the
     * service's data. Otherwise it records analytics and reports an HTTP error that includes
     * errorMsg.
     */
    private String requestCipher(HashMap<String, Object> params)
        throws Exception {
        CipherTask asyncTask = new CipherTask(null);
        asyncTask.syncExecute(new RequestParams(params));
        TaskResult<String> result = asyncTask.getSyncResult();
        boolean postFlag = false;
        boolean errorFlag = false;
        String errorMsg = "";
        if (result != null) {
            // Only OK counts as success. ERROR also sets errorFlag, which decides below how the
            // failure detail is assembled.
            switch (result.getStatus()) {
                case OK:
                    postFlag = true;
                    break;
                case ERROR:
                    errorFlag = true;
                    errorMsg = describeResult(result);
                    break;
                default:
                    errorMsg = describeResult(result);
                    break;
            }
        } else {
            // A missing result is described by the ordinal of UNKNOWN_ERROR.
            errorMsg = "错误code:"
                + String.valueOf(TaskResult.Status.UNKNOWN_ERROR
                .ordinal());
        }
        // ensure the response is ok
        if (postFlag) {
            //圈存请求http数据
            try {
                // An analytics failure is printed only, so tracking never blocks the cipher reply.
                Analytics.getInstance().trackEvent("etc_data",
                    "label_obu_blue_sdk",
                    "key_cipher_http",
                    "httpok");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result.getData();
        }

        // 网络请求异常需要埋点圈存请求日志
        try {
            Analytics.getInstance().trackEvent("etc_data",
                "label_obu_blue_sdk",
                "key_cipher_http",
                "httpfail");

            String extra = "";
            if (result != null) {
                // For ERROR or a null status, extra holds the exception message, plus the status
                // ordinal when there is one. Other statuses give "status:" followed by the
                // ordinal.
                if (errorFlag || result.getStatus() == null) {
                    if (result.getException() != null) {
                        extra += result.getException().getMessage();
                        if (result.getStatus() != null) {
                            extra += result.getStatus().ordinal();
                        }
                    }
                } else {
                    extra += "status:" + result.getStatus().ordinal();
                }
            }
            Analytics.getInstance().trackEvent("etc_data",
                "label_obu_blue_sdk",
                "key_cipher_http_fail",
                extra);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Failure detail goes both to analytics and into this error message.
        throwApduError(ReportErrorEnum.ERR_HTTP.prefix, "网络请求错误deposit-cipher-suetc(" + errorMsg + ")");
        return "";
    }

    /**
     * After checking the network number this always returns false; no APDU is sent.
     */
    @Override
    public boolean checkLocked() throws Exception {

        if (!EtcChannel.SHAN_DONG_02.getNetNo().equals(netNo)) {
            throw new Exception("卡片不是鲁通卡");
        }
        return false;
    }

    /**
     * logoff, processData, UpdateCardFile, UpdateCardVersion and unLockCard have empty bodies in
     * this handler.
     */
    @Override
    public void logoff() throws Exception {

    }

    /**
     * With isReadCard true, the card is read again to refresh cardVersion. All calls here pass
     * false and use the version stored by the last ReadUserCard.
     */
    private String getVerifyApdu(boolean isReadCard) throws Exception {
        String cmd;
        if (isReadCard) {
            byte[] card0015 = ReadUserCard().getF0015();
            cardVersion = new CardInfoParser(card0015).getCardVersion();
        }

        // cardVersion is a signed byte, so versions 0x80 to 0xFF are negative and also take this
        // branch. For example, 0x50 gets the six-byte command, while 0x90 (-112) gets the
        // three-byte one.
        if (cardVersion < (byte) 0x40) {
            // 3位密码
            cmd = "0020000003123456";
        } else {
            if (cardVersion < (byte) 0x40) {
                throw new Exception("不支持该版本的卡片:" + SimpleUtils.bytes2hex(new byte[]
                    {cardVersion}));
            }
            // 6位密码
            cmd = "0020000006313233343536";
        }
        return cmd;
    }

    /**
     * Applies the same version rule as getVerifyApdu and returns the PIN that pairs with the
     * chosen command, so the two must change together.
     */
    private String getVerifyPin(boolean isReadCard) throws Exception {
        String pin;
        if (isReadCard) {
            byte[] card0015 = ReadUserCard().getF0015();
            cardVersion = new CardInfoParser(card0015).getCardVersion();
        }

        if (cardVersion < (byte) 0x40) {
            // 3位密码
            pin = "123456";
        } else {
            if (cardVersion < (byte) 0x40) {
                throw new Exception("不支持该版本的卡片:" + SimpleUtils.bytes2hex(new byte[]
                    {cardVersion}));
            }
            // 6位密码
            pin = "313233343536";
        }
        return pin;
    }

    /**
     * Synchronous lookup like requestCipher, but without analytics. Any non-OK or missing result
     * is reported as an HTTP error.
     */
    private AdjustMoney queryAdjustMoney(HashMap<String, Object> params)
        throws Exception {
        AdjustMoneyTask asyncTask = new AdjustMoneyTask(null);
        asyncTask.syncExecute(new RequestParams(params));
        TaskResult<AdjustMoney> result = asyncTask.getSyncResult();
        boolean postFlag = false;
        String errorMsg = "";
        if (result != null) {
            switch (result.getStatus()) {
                case OK:
                    postFlag = true;
                    break;
                default:
                    errorMsg = describeResult(result);
                    break;
            }
        } else {
            errorMsg = "错误code:"
                + String.valueOf(TaskResult.Status.UNKNOWN_ERROR
                .ordinal());
        }
        // ensure the response is ok
        if (postFlag) {
            return result.getData();
        } else {
            throwApduError(ReportErrorEnum.ERR_HTTP.prefix, "网络请求错误adjust-money(" + errorMsg + ")");
        }
        return null;
    }

    /**
     * Runs the same network check, directory selection and PIN fallback as ReadRecord, then
     * delegates to readFile0018List with the cached netNo and balance.
     */
    @Override
    public List<HcbFile0018> readCardHistoryList(int readCount) throws Exception {
        String pin;
        if (!EtcChannel.SHAN_DONG_02.getNetNo().equals(netNo)) {
            throw new Exception("卡片不是鲁通卡");
        }
        // Debit cards get an empty list without any APDU being sent.
        if (isDebitCard(currCardNum)) {
            return new ArrayList<HcbFile0018>();
        }

        if (reader instanceof JuLiObuReader) {
            reader.OpenCard();
        }
        // 选择1001目录
        reader.apdu("00A40000021001");
        final String verifyPinCmd = getVerifyApdu(false);
        pin = getVerifyPin(false);
        try {
            reader.apdu(verifyPinCmd);
        } catch (ApduException e) {
            if ("false".equals(ConfigManager.getString(
                "etc_3702_switch_pin", "false"
            ))) {
                throwApduError(ReportErrorEnum.ERR_APDU.prefix, e.getMessage());
            } else {
                String newPinCmd = verifyPinCmd;
                if ("0020000006313233343536".equals(verifyPinCmd)) {
                    // 6位密码
                    pin = "123456";
                    newPinCmd = "0020000003123456";
                } else if ("0020000003123456".equals(verifyPinCmd)) {
                    // 3位密码
                    pin = "313233343536";
                    newPinCmd = "0020000006313233343536";
                }
                // 开关逻辑异常后尝试交叉校验PIN
                reader.apdu(newPinCmd);
            }
        }
        // readCount is passed through unchanged. The 50-record limit in ReadRecord does not apply
        // on this path.
        return readFile0018List(netNo, pin, balance, readCount);
    }

    @Override
    public void processData(byte[] buf) throws Exception {

    }

    @Override
    public void UpdateCardFile(String key, byte[] value) throws Exception {

    }

    @Override
    public void UpdateCardVersion(byte version) throws Exception {

    }

    @Override
    public final void unLockCard() throws Exception {

    }
}
