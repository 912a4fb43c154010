/*
 * Runs card operations on one regional ETC card channel through a card reader, mixing local card
 * commands with remote cipher requests. Construction starts a background initialisation that
 * stores the reader and terminal identity. A charge enters through sendCommand: it reads the card,
 * runs Load, then reads the card history and reports the result map or the error to the registered
 * callback. Load, ReadRecord, unLockCard, checkLocked and readCardHistoryList all depend on netNo,
 * keyVersion, balance and currCardNum, which only ReadUserCard sets. So a card must be read before
 * these calls, or they fail the network check or use the default key version.
 */
package com.solnorix.etc.shanxi;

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
import com.solnorix.etc.constanct.DateFormats;
import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.http.task.TaskResult;
import com.solnorix.etc.module.charge.WriteCardUtils;
import com.solnorix.etc.utils.ReportErrorEnum;
import com.solnorix.etc.card.CardHandleClient;
import com.solnorix.etc.card.CardReadCallback;
import com.solnorix.etc.card.TerminalIdHelper;
import com.solnorix.etcobureader.reader.HcbFile0018;
import com.solnorix.etcobureader.reader.JuLiObuReader;
import com.solnorix.etcobureader.reader.ObuReader;
import com.solnorix.utils.AppLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShanxiCardHandler extends CardHandleClient {

    public static final String TAG = ShanxiCardHandler.class.getSimpleName();

    /**
     * Card serial from file 0015, sent as the card number when requesting file-update ciphers.
     */
    protected String cardNo;
    /**
     * Network number of the last card read, as hex; each card operation compares it with the
     * channel's number before touching the card.
     */
    private String netNo;
    private CardReadCallback callback;

    /**
     * Handle of the background initialisation started by initReader; it is stored here but not
     * read again in this class.
     */
    private AsyncTask<Void, Void, Void> asyncTask;
    /**
     * Key version of the last card read; it selects the PIN used for verification. It stays at
     * 0x10 until ReadUserCard replaces it.
     */
    private byte keyVersion = 0x10;
    /**
     * Card balance from the last ReadUserCard, in the units the card returns; ReadRecord uses its
     * fast device path only when it is above zero.
     */
    private int balance = 0;

    /**
     * initReader returns at once, so init may not have run yet when the constructor returns.
     */
    public ShanxiCardHandler(Context c) throws Exception {
        super(c);
        initReader(c);
    }

    @Override
    protected void initReader(Context c) throws Exception {
        // Initialisation runs off the calling thread; any failure is only printed, so the handler
        // can exist without a reader or terminal id.
        asyncTask = AsyncTaskUtils.executeRunnableAsync(new Runnable() {
            @Override
            public void run() {

                // The terminal id depends on this channel, while the network node id does not.
                String tid = TerminalIdHelper.getTerminalId(getChannel());
                String netNodeId = TerminalIdHelper.getNetNodeId();
                try {

                    init(host, port, tid, netNodeId, timeout, trace, reader,
                            pubKey);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void setCallback(CardReadCallback cardReadCallback) {
        // The callback is kept until release clears it; each result path checks it for null before
        // use.
        callback = cardReadCallback;
    }

    @Override
    public void release() {
        callback = null;
    }

    @Override
    public void sendCommand(final int amount, final String orderId) throws Exception {
        AsyncTaskUtils.executeRunnableAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    // With the write-card option off, the card is read again here so that netNo,
                    // balance and currCardNum are current before Load checks them.
                    if(!WriteCardUtils.isWriteCardOptionOn()) {
                        readCardNumber();
                        ReadUserCard(true);
                    }
                    try {
                        Map<String, String> map = Load(amount, orderId);
                        if(!WriteCardUtils.isWriteCardOptionOn()) {
                            // Up to 50 history records are read after the load, whether it
                            // succeeded or not, as long as the option is off.
                            readCardHistoryTimed(50);
                        }
                        if (map != null) {
                            for (Map.Entry e : map.entrySet()) {
                                AppLog.log("[" + (String) e.getKey() + "]" + ":" + (String) e.getValue());
                            }
                        }
                        // A null map is still passed to the callback, since only the logging step
                        // skips it.
                        if (callback != null)
                            callback.onMapResponse(map);
                    } catch (TdwGenPClient.SocketPrepareException spe) {
                        spe.printStackTrace();
                        if(!WriteCardUtils.isWriteCardOptionOn()) {
                            readCardHistoryTimed(50);
                        }
                        if (callback != null)
                            callback.onReadError(spe);
                    }
                } catch (Exception e) {
                    // The history read has its own catch, so a second failure here is printed and
                    // the first error is still reported.
                    try {
                        if(!WriteCardUtils.isWriteCardOptionOn()) {
                            readCardHistoryTimed(50);
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    e.printStackTrace();
                    if (callback != null)
                        callback.onReadError(e);
                }
            }
        });
    }

    @Override
    protected EtcChannel getChannel() {
        return EtcChannel.SHAN_XI;
    }

    @Override
    public void init(String host, int port, String terminalId, String netNodeId, int timeout, int trace, CardReaderDevice reader, String pubKey) throws Exception {
        // These two entries are the only file names UpdateCardFile accepts; it rejects any other
        // name.
        fileMap.put("0015", "0015");
        fileMap.put("0016", "0016");
        if (reader != null) { // 后台任务读到的 null 不覆盖其间 setReader 设置的读卡器
            this.reader = reader;
        }
        this.terminalId = terminalId;
        this.netNodeId = netNodeId;

    }

    @Override
    public void logoff() throws Exception {

    }

    @Override
    public UserCard ReadUserCard() throws Exception {

        // This reader type needs the card opened before any command.
        if (reader instanceof JuLiObuReader) {
            reader.OpenCard();
        }
        reader.apdu("00A40000023F00");
        byte[] f0016 = reader.apdu("00B0960000");
        reader.apdu("00A40000021001");
        byte[] f0015 = reader.apdu("00B0950000");
        byte[] f0002 = new byte[70];
        byte[] f0005 = new byte[12];
        byte[] f0018 = reader.apdu("00B201CC00");
        byte[] balance = reader.apdu("805C000204");
        CardInfoParser cip = new CardInfoParser(f0015);
        currCardNum = SimpleUtils.bytes2hex(cip.getNetworkNo()) + cip.getCardSerial();//卡号
        cardNo = cip.getCardSerial();
        netNo = SimpleUtils.bytes2hex(cip.getNetworkNo());//网络区域
        keyVersion = cip.getCardVersion();
        this.balance = SimpleUtils.ntohl(balance);
        return new UserCard(f0015, f0016, f0002, f0005, f0018, SimpleUtils.ntohl(balance));
    }

    @Override
    public void UpdateCardVersion(byte v) throws Exception {

    }

    @Override
    public UserCard ReadUserCard(boolean flag) throws Exception {
        if (reader instanceof JuLiObuReader) {
            reader.OpenCard();
        }
        reader.apdu("00A40000023F00");
        byte[] f0016 = reader.apdu("00B0960000");
        reader.apdu("00A40000021001");
        byte[] f0015 = reader.apdu("00B0950000");
        byte[] f0002 = new byte[70];
        byte[] f0005 = new byte[12];
        byte[] f0018 = reader.apdu("00B201CC00");
        byte[] balance = reader.apdu("805C000204");
        CardInfoParser cip = new CardInfoParser(f0015);
        currCardNum = SimpleUtils.bytes2hex(cip.getNetworkNo()) + cip.getCardSerial();//卡号
        netNo = SimpleUtils.bytes2hex(cip.getNetworkNo());//网络区域
        cardNo = cip.getCardSerial();
        this.keyVersion = cip.getCardVersion();
        this.balance = SimpleUtils.ntohl(balance);
        return new UserCard(f0015, f0016, f0002, f0005, f0018, SimpleUtils.ntohl(balance));
    }

    @Override
    public void processData(byte[] data) throws Exception {

        CardInfoParser cip = new CardInfoParser(data);
        // 更新卡片数据的时间
        String newValidDate;
        try {
            Date starTime = DateFormats.compactDateFormat.get().parse(cip.getStartDate());
            Date endTime = DateFormats.compactDateFormat.get().parse(cip.getEndDate());
            //按3652天为基数计算，保持时间差不超过10年
            if ((endTime.getTime() - starTime.getTime()) / (1000 * 3600 * 24) > 3652) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(starTime);
                calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + 10);
                calendar.add(Calendar.DATE, -1);
                newValidDate = DateFormats.compactDateFormat.get().format(calendar.getTime());
                cip.setEndDate(newValidDate);
                UpdateCardFile("0015", cip.toBytes());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public byte[] ReadRecord(int num) throws Exception {
        if (!EtcChannel.SHAN_XI.getNetNo().equals(netNo))
            throw new Exception("卡片不是三秦通卡");
        if (reader instanceof JuLiObuReader) {
            reader.OpenCard();
        }
        String verifyPinApdu = buildVerifyPinApdu(false);
        reader.apdu("00A40000021001");//选择应用层支付根目录
        try {
            reader.apdu(verifyPinApdu);//验证密码
        } catch (ApduException introduce) {
            throwApduError(ReportErrorEnum.ERR_APDU.prefix, introduce.getMessage());
        }
        boolean read0018ByFunOpen = "true".equals(ConfigManager.getValue("read0018_by_fun", "true"));
        if (read0018ByFunOpen && num > 1 && balance > 0 && reader instanceof ObuReader) {
            ObuReader obuReader = (ObuReader) reader;
            if (obuReader.read0018ByFun()) {
                return obuReader.read0018(num, buildPinData(false));
            }
        }
        // The 50-record limit applies only to the command loop below, because the device path has
        // already returned.
        if (num > 50)
            throw new Exception("记录长度不允许超过50[" + num + "]");
        BytesBuffer bb = new BytesBuffer();
        for (int i = 0; i < num; i++) {
            try {
                // Record numbers run from 1, so pass i reads record i + 1.
                byte[] apduHead = {0x00, (byte) 0xB2, (byte) (i + 1), (byte) 0xC4, 0x17};
                bb.append(reader.apdu(SimpleUtils.bytes2hex(apduHead)));
            } catch (ApduException introduce) {
                Logger.debug(introduce.getMessage());
                // 6A83: no more records
                if (introduce.getMessage().equalsIgnoreCase("6A83")) {
                    // Reaching the end of the records is not an error: the records read so far are
                    // returned, and an empty buffer if the first is missing.
                    break;
                } else {
                    throwApduError(ReportErrorEnum.ERR_APDU.prefix, introduce.getMessage());
                }
            } catch (Exception introduce) {
                throwApduError(ReportErrorEnum.ERR_APDU.prefix, introduce.getMessage());
            }
        }
        return bb.getValue();
    }

    @Override
    public void UpdateCardFile(String fileName, byte[] data) throws Exception {
        // Names are matched upper-cased against the keys added in init, so "0015" and "0015" in
        // lower case both pass.
        if (!fileMap.containsKey(fileName.toUpperCase()))
            throw new Exception("文件[" + fileName + "]不能通过二次发行进行维护");
        byte[] head;
        String dataApdu = SimpleUtils.bytes2hex(data);
        // File 0016 lives under the root selection and 0015 under the payment application, and the
        // random number must come from the same selection as the write.
        if ("0016".equalsIgnoreCase(fileName)) {
            reader.apdu("00A40000023F00");
            head = reader.apdu("0084000004");
        } else {
            reader.apdu("00A40000021001");
            head = reader.apdu("0084000004");
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("cardNo", cardNo);
        String pin = "";
        if ("0015".equalsIgnoreCase(fileName)) {
            // The length byte is the data byte count plus 4. For 20 data bytes, 40 hex characters
            // give 40/2 + 4 = 24, written as 18. The cast to byte wraps for data longer than 251
            // bytes.
            dataApdu = "04D69514" + SimpleUtils.bytes2hex(new byte[]{(byte) (dataApdu.length() / 2 + 4)}) + dataApdu;
            pin = SimpleUtils.bytes2hex(head) + dataApdu;
        } else if ("0016".equalsIgnoreCase(fileName)) {
            dataApdu = "04D69600" + SimpleUtils.bytes2hex(new byte[]{(byte) (dataApdu.length() / 2 + 4)}) + dataApdu;
            pin = SimpleUtils.bytes2hex(head) + dataApdu;
        }
        params.put("data", pin);
        if ("0015".equalsIgnoreCase(fileName)) {
            // The flag sent to the server is true only for file 0015.
            params.put("flag", true);
        } else {
            params.put("flag", false);
        }
        String retApdu = requestCardFileCipher(params);
        if (retApdu == null || retApdu.length() < 1) {
            throw new Exception("三秦卡开卡指令返回null" + retApdu);
        }
        reader.apdu(retApdu);
    }

    @Override
    public Map<String, String> Load(int money, String orderNo) throws Exception {
        if (!EtcChannel.SHAN_XI.getNetNo().equals(netNo))
            throw new Exception("卡片不是三秦通卡");
        // flag shows how far the load got: a network error until the card has run the server's
        // command, a reader error if that command fails, and success afterwards.
        flag = CFM_FLAG_ERR_NETWORK;
        reader.apdu("00A40000021001");
        String verifyPinApdu = buildVerifyPinApdu(false);
        try {
            reader.apdu(verifyPinApdu);
        } catch (ApduException introduce) {
            throwApduError(ReportErrorEnum.ERR_APDU.prefix, introduce.getMessage());
        }
        HashMap<String, Object> params = new HashMap<>();
        // addCardHistory may add cardHistory itself; the history JSON built from the card number
        // is only a fallback.
        addCardHistory(params, balance);
        if (!params.containsKey("cardHistory")) {
            params.put("cardHistory", buildHistoryJson(currCardNum));
        }
        // The command holds these header bytes, then the amount as four big-endian bytes, then the
        // terminal id decoded from hex. For example, money 100 is added as 00 00 00 64.
        BytesBuffer bb = new BytesBuffer(new byte[]{(byte) 0x80, 0x50, 0x00, 0x02, 0x0B, 0x01});
        bb.append(SimpleUtils.htonl(money));
        bb.append(SimpleUtils.hex2bytes(this.terminalId));
        byte[] b = null;
        try {
            b = reader.apdu(SimpleUtils.bytes2hex(bb.getValue()));
        } catch (ApduException introduce) {
            // A status starting with 61 is not treated as a failure; the reply is then fetched
            // with the follow-up command 00C0000010.
            if (!introduce.getMessage().startsWith("61"))
                throwApduError(ReportErrorEnum.ERR_APDU.prefix, introduce.getMessage());
            b = reader.apdu("00C0000010");
        }

        HcbClient.Init4LoadData init4LoadData = new HcbClient.Init4LoadData(b);
        HashMap<String, String> initReponse = new HashMap<String, String>();
        initReponse.put("CardNo", currCardNum);
        initReponse.put("Balance", String.valueOf(init4LoadData.ReadBalance()));
        initReponse.put("Money", String.valueOf(money));
        // The key index reported is always 1, the same 0x01 sent in the init command above.
        initReponse.put("KeyIndex", String.valueOf(1));
        initReponse.put("CardTrace", SimpleUtils.bytes2hex(init4LoadData.getTrace()));
        initReponse.put("Random", SimpleUtils.bytes2hex(init4LoadData.getRandom()));
        initReponse.put("Mac1", SimpleUtils.bytes2hex(init4LoadData.getMac1()));
        initReponse.put("OrderId", orderNo);

        String tacStr = "";
        boolean deviceOk = false;
        String mac = "";
        try {
            // A device check that fails or throws only leaves deviceOk false, and the load goes on
            // with the TAC built from the card reply.
            if ("true".equals(ConfigManager.getValue("check_device_san", "true"))) {
                if (reader instanceof ObuReader) {
                    ObuReader obuReader = (ObuReader) reader;
                    if (obuReader != null && obuReader.checkDevice()) {
                        mac = obuReader.getMac(tradeNo, currCardNum, money, terminalId, buildPinData(false));
                        tacStr = obuReader.getTac();
                        if (!TextUtils.isEmpty(mac) && !TextUtils.isEmpty(tacStr)) {
                            deviceOk = true;
                            params.put("mac", mac);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Without the device, the TAC string joins balance (4 bytes), card trace (2), version (1),
        // algorithm (1), random (4) and MAC1 (4). That is 16 bytes, or 32 hex characters.
        String tac = deviceOk ? tacStr : SimpleUtils.bytes2hex(init4LoadData.getBalance(), 4) +
                SimpleUtils.bytes2hex(init4LoadData.getTrace(), 2) +
                SimpleUtils.bytes2hex(new byte[]{init4LoadData.getVer()}, 1) +
                SimpleUtils.bytes2hex(new byte[]{init4LoadData.getAlgorithm()}, 1) +
                SimpleUtils.bytes2hex(init4LoadData.getRandom(), 4) +
                SimpleUtils.bytes2hex(init4LoadData.getMac1(), 4);
        params.put("tacStr", tac);
        params.put("orderNo", orderNo);
        params.put("cardNo", this.currCardNum);
        params.put("terminateNo", terminalId);
        params.put("incMny", money);

        try {
            String applyRet = requestOpenCardCipher(params);//从后台服务器获取圈存指令
            if (applyRet == null || applyRet.length() < 1) {
                throw new HcbClient.Apply4LoadException("圈存请求错误[" + applyRet + "]");
            }
            byte[] loadCmdRet = null;
            try {
                loadCmdRet = reader.apdu(applyRet);
            } catch (ApduException introduce) {
                if (!introduce.getMessage().startsWith("61")) {
                    flag = CFM_FLAG_ERR_READER;
                    throwApduError(ReportErrorEnum.ERR_APDU.prefix, introduce.getMessage());
                }
                loadCmdRet = reader.apdu("00C0000010");
            } catch (Exception e) {
                flag = CFM_FLAG_ERR_READER;
                throwApduError(ReportErrorEnum.ERR_APDU.prefix, e.getMessage());
            }

            // Reached only when the server command ran, or when its 61 status led to a fetched
            // reply.
            flag = CFM_FLAG_SUCC;

            BytesBuffer respData = new BytesBuffer(loadCmdRet);
            HashMap<String, String> respMap = new HashMap<String, String>();
            respMap.put("NetNodeId", this.netNodeId);
            respMap.put("TerminalId", this.terminalId);
            // The new balance is the balance before loading plus money, worked out here and not
            // read back from the card. For example, 500 plus 100 gives 600.
            respMap.put("balanceAf", String.valueOf((init4LoadData.ReadBalance().intValue() + money)));
            byte[] b1 = respData.getValueN(0, 4);
            if (b1 != null)
                respMap.put("TAC", SimpleUtils.bytes2hex(b1));
            respMap.put("ChargeTrace", "");
            respMap.put("CardTrace", initReponse.get("CardTrace"));
            return respMap;
        } catch (TdwGenPClient.SocketPrepareException e) {
            throw new HcbClient.Apply4LoadException("网络连接错误", e);
        } catch (TdwGenPClient.PackagePrepareException e) {
            throw new HcbClient.Apply4LoadException("数据打包错误", e);
        } catch (TdwGenPClient.SendoutException e) {
            throw new HcbClient.Apply4LoadException("数据发送错误", e);
        } catch (TdwGenPClient.RecvDataException e) {
            throw new HcbClient.Apply4LoadException("数据接收错误", e);
        } catch (TdwGenPClient.UnpackageException e) {
            throw new HcbClient.Apply4LoadException("数据解包错误", e);
        }
    }


    /**
     * Sends the load parameters to the server in a synchronous cipher task and returns the command
     * string from an OK result. A null result, an ERROR status or any other status counts as
     * failure. Success and failure are both tracked as analytics events, with analytics errors
     * only printed. A failure is then passed to throwApduError with the HTTP prefix and the error
     * text.
     */
    private String requestOpenCardCipher(HashMap<String, Object> params)
            throws Exception {
        CipherSyncTask resetPinTask = new CipherSyncTask(null);
        RequestParams requestParams = new RequestParams(params);
        resetPinTask.syncExecute(requestParams);
        String retApdu = "";
        TaskResult result = resetPinTask.getSyncResult();
        boolean isRightResult = false;
        boolean isStatus = false;
        String errMsg = "";
        if (result != null) {
            switch (result.getStatus()) {
                case OK:
                    isRightResult = true;
                    break;
                case ERROR:
                    errMsg = describeResult(result);
                    break;
                // Statuses other than OK and ERROR also set isStatus, so the analytics detail
                // holds the status ordinal rather than the exception message.
                default:
                    errMsg = describeResult(result);
                    isStatus = true;
                    break;
            }
        } else {
            // With no result, the error text falls back to the ordinal of the unknown-error
            // status.
            errMsg = "错误code:" + TaskResult.Status.UNKNOWN_ERROR.ordinal();
            isRightResult = false;
        }

        if (isRightResult) {
            try {
                Analytics.getInstance().trackEvent("etc_data", "label_obu_blue_sdk",
                        "key_cipher_http", "httpok");
            } catch (Exception e) {
                e.printStackTrace();
            }
            retApdu = (String) result.getData();
        } else {
            try {
                Analytics.getInstance().trackEvent("etc_data", "label_obu_blue_sdk",
                        "key_cipher_http", "httpfail");
                String stringWritinginteresting = "";
                String failFlag = "key_cipher_http_fail";
                if (result != null) {
                    if (isStatus && result.getStatus() != null) {
                        stringWritinginteresting += "status:" + result.getStatus().ordinal();
                    } else if (result.getException() != null) {
                        stringWritinginteresting += result.getException().getMessage() + "";
                        if (result.getStatus() != null) {
                            stringWritinginteresting += result.getStatus().ordinal();
                        }
                    }
                }
                Analytics.getInstance().trackEvent("etc_data", "label_obu_blue_sdk",
                        failFlag, stringWritinginteresting);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            throwApduError(ReportErrorEnum.ERR_HTTP.prefix, "网络请求错误deposit-sxetc(" + errMsg + ")");
        }
        return retApdu;
    }

    private String requestCardFileCipher(HashMap<String, Object> params)
            throws Exception {
        TaskResult result =
                syncExecuteTask(new OpenCardCipherTask(null), params, "open-card-cipher-sxetc");
        return (String) result.getData();
    }

    private String requestResetPinCipher(HashMap<String, Object> params)
            throws Exception {
        CipherQueryTask resetPinTask = new CipherQueryTask(null);
        TaskResult result =
                syncExecuteTask(resetPinTask, params, "sx-reset-pin");
        return (String) result.getData();
    }

    @Override
    public final void unLockCard() throws Exception {
        if (!EtcChannel.SHAN_XI.getNetNo().equals(netNo))
            throw new Exception("卡片不是三秦通卡");
        try {
            HashMap<String, Object> params = new HashMap<>();
            String pin = buildPinData(false);
            reader.apdu("00A40000021001");//选择应用层支付根目录

            byte[] b = reader.apdu("0084000004");
            params.put("cardNo", currCardNum);
            params.put("random", SimpleUtils.bytes2hex(b));
            params.put("data", pin);

            String retApdu = requestResetPinCipher(params);
            if (retApdu == null || retApdu.length() < 1) {
                throwApduError(ReportErrorEnum.ERR_HTTP.prefix, "解锁接口请求错误[" + retApdu + "]");
            }
            reader.apdu(retApdu);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public boolean checkLocked() throws Exception {
        if (!EtcChannel.SHAN_XI.getNetNo().equals(netNo))
            throw new Exception("卡片不是三秦通卡");

        String unlock6101 = ConfigManager.getValue("etc_unlock_6101_chanel", "true");
        if (!"true".equals(unlock6101))
            return false;
        String verifyPinApdu = buildVerifyPinApdu(false);
        reader.apdu("00A40000021001");
        try {
            reader.apdu(verifyPinApdu);
        } catch (ApduException introduce) {
            if (introduce.getMessage().equalsIgnoreCase("6983"))
                return true;
            else
                throwApduError(ReportErrorEnum.ERR_APDU.prefix, introduce.getMessage());
        }
        return false;
    }

    /**
     * Builds the PIN verify command for keyVersion 0x10 or 0x40; any other version throws. With
     * isLoad true it first reads the card again to refresh keyVersion. Every call in this class
     * passes false and uses the cached version.
     */
    private String buildVerifyPinApdu(boolean isLoad) throws Exception {
        if (isLoad)
            this.keyVersion = new CardInfoParser(ReadUserCard().getF0015()).getCardVersion();
        String verifyPinApdu = "";
        if (this.keyVersion == 0x10) {
            verifyPinApdu = "0020000003888888";
        } else if (this.keyVersion == 0x40) {
            verifyPinApdu = "0020000006313233343536";
        } else {
            throw new Exception("不支持该版本的卡片:" + SimpleUtils.bytes2hex(new byte[]{this.keyVersion}));
        }
        return verifyPinApdu;

    }

    /**
     * Returns the same PIN bytes that buildVerifyPinApdu embeds, chosen the same way from
     * keyVersion, for commands that need the PIN as data.
     */
    private String buildPinData(boolean LoadOrcheckLocked) throws Exception {
        if (LoadOrcheckLocked)
            this.keyVersion = new CardInfoParser(ReadUserCard().getF0015()).getCardVersion();
        String pin = "";
        if (this.keyVersion == 0x10) {
            pin = "888888";
        } else if (this.keyVersion == 0x40) {
            pin = "313233343536";
        } else {
            throw new Exception("不支持该版本的卡片:" + SimpleUtils.bytes2hex(new byte[]{this.keyVersion}));
        }
        return pin;
    }


    @Override
    public List<HcbFile0018> readCardHistoryList(int recordNum) throws Exception {
        if (!EtcChannel.SHAN_XI.getNetNo().equals(netNo))
            throw new Exception("卡片不是三秦通卡");
        boolean debitCard = isDebitCard(currCardNum);
        //借记卡不用读取0018
        if (debitCard) return new ArrayList<>();

        if (reader instanceof JuLiObuReader) {
            reader.OpenCard();
        }
        // Both PIN forms are built before any card command, so an unsupported key version fails
        // before the application is selected.
        String verifyPinApdu = buildVerifyPinApdu(false);
        String pin = buildPinData(false);

        reader.apdu("00A40000021001");//选择应用层支付根目录
        try {
            reader.apdu(verifyPinApdu);//验证密码
        } catch (ApduException introduce) {
            throwApduError(ReportErrorEnum.ERR_APDU.prefix, introduce.getMessage());
        }
        return readFile0018List(netNo, pin, balance, recordNum);
    }
}
