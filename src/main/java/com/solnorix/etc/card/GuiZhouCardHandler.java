/*
 * Drives an ETC stored-value card through a card reader for the GUI_ZHOU channel: it reads the
 * card's 0015 file and balance, rewrites selected 0015 fields, loads or debits money, unblocks the
 * PIN, reads transaction records and opens debit accounts. The classic operations pair reader APDU
 * exchanges with doTransaction calls on the client that init logs on, then forward the command the
 * server returns to the card. When payFirstInfo marks a new flow, sendCommand instead runs loops
 * of server tasks through syncExecuteTask; each task returns comma-separated commands that
 * runApduCommands sends, and the joined responses go back in the next request. ReadUserCard sets
 * netNo, currCardNum and balance, which the later operations check or send. Initialisation runs on
 * a background task started from the constructor.
 */
package com.solnorix.etc.card;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.elvelin.card.gz.File_0015;
import com.elvelin.gz.hcb.CardReaderDevice;
import com.elvelin.gz.hcb.HcbClient;
import com.elvelin.gz.hcb.UserCard;
import com.elvelin.utils.ApduException;
import com.synevik.base.Logger;
import com.synevik.gpc.TdwGenPClient;
import com.synevik.gpc.VpConvertor;
import com.synevik.util.BytesBuffer;
import com.synevik.util.SimpleUtils;
import com.solnorix.analytics.Analytics;
import com.solnorix.async.AsyncTaskUtils;
import com.solnorix.etc.config.ConfigManager;
import com.solnorix.etc.constanct.DateFormats;
import com.solnorix.etc.module.charge.WriteCardUtils;
import com.solnorix.etc.module.debitcard.bean.EtcBillAddCarBean;
import com.solnorix.etc.module.debitcard.request.CardObuBindNotifyTask;
import com.solnorix.etc.module.debitcard.request.CardObuBindTask;
import com.solnorix.etc.module.debitcard.request.OpenCardCipherQtFirstTask;
import com.solnorix.etc.module.debitcard.request.OpenCardCipherQtRequestCmdTask;
import com.solnorix.etc.module.debitcard.request.OpenCardConfirmTask;
import com.solnorix.etc.utils.ErrorReporter;
import com.solnorix.etc.utils.EtcHelper;
import com.solnorix.etc.utils.PropertyReader;
import com.solnorix.etc.utils.ReportErrorEnum;
import com.solnorix.etc.vfj.bean.CipherQtInfo;
import com.solnorix.etc.vfj.bean.OpenCardStatus;
import com.solnorix.etc.vfj.bean.QtCipherCheckInfo;
import com.solnorix.etc.vfj.bean.QtCipherHalfQtInfo;
import com.solnorix.etc.vfj.bean.QtCipherRepairSuccessInfo;
import com.solnorix.etc.vfj.bean.RepairInfo;
import com.solnorix.etc.vfj.bean.UnLockCardStatus;
import com.solnorix.etc.card.cipher.CipherHalfQtTask;
import com.solnorix.etc.card.cipher.CipherQtTask;
import com.solnorix.etc.card.cipher.QtCipherCheckTask;
import com.solnorix.etc.card.cipher.QtCipherRepairSuccessTask;
import com.solnorix.etc.card.cipher.RepairTask;
import com.solnorix.etc.card.cipher.UnlockCardStatusTask;
import com.solnorix.etcobureader.reader.HcbFile0018;
import com.solnorix.etcobureader.reader.JuLiObuReader;
import com.solnorix.etcobureader.reader.ObuReader;
import com.solnorix.utils.AppLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds on CardHandleClient: reader, tgc, fileMap, flag, currCardNum, payFirstInfo, terminalId,
 * netNodeId and the CFM_FLAG_* values are used here without being declared in this class, so they
 * come from the superclass.
 */
public class GuiZhouCardHandler extends CardHandleClient {
    /**
     * Used as the tag when initialisation failures are reported through ErrorReporter.
     */
    public final static String tag = GuiZhouCardHandler.class.getSimpleName();
    /**
     * Handle of the background task that initReader starts to log on.
     */
    private AsyncTask<Void, Void, Void> initTask;
    /**
     * Receives the results of sendCommand and openDebitAccount. release sets it to null, so every
     * use checks for null first.
     */
    private CardReadCallback callback;
    /**
     * Version byte taken from the last 0015 file read by ReadUserCard.
     */
    private byte cardVersion = 0;
    /**
     * Hex form of the network number in the last 0015 read. Most operations compare it with
     * GUI_ZHOU.getNetNo() and throw on a mismatch, so before the first ReadUserCard it is null and
     * those guards throw.
     */
    private String netNo;
    /**
     * Card balance as decoded by ntohl in the last ReadUserCard. processCipherCheck passes it to
     * formatFenToYuan, so it is treated as fen. It is not refreshed during the repair and
     * half-load loops.
     */
    private int balance = 0;

    /**
     * Package-private constructor. initReader returns as soon as the background logon is queued,
     * so the handler exists before tgc has been created or has logged on.
     */
    GuiZhouCardHandler(Context ctx) throws Exception {
        super(ctx);
        initReader(ctx);
    }

    @Override
    public void initReader(final Context context) throws Exception {
        initTask = AsyncTaskUtils.executeRunnableAsync(
                new Runnable() {
                    @Override
                    public void run() {
                        String host = PropertyReader.getProperty(context, "", "localhost");
                        // Integer.parseInt runs outside the try block, so a non-numeric property
                        // throws inside the runnable without passing through ErrorReporter.
                        int port = Integer.parseInt(PropertyReader.getProperty(context, "", "12345"));
                        String equipId = TerminalIdHelper.getTerminalId(getChannel());
                        String orgizationNode = TerminalIdHelper.getNetNodeId();
                        // Timeout in the units init passes to tgc.init, read from vfj.timeout with
                        // 30000 as the default.
                        int timeOut = Integer.parseInt(PropertyReader.getProperty(context, "vfj.timeout", "30000"));
                        Date date = new Date(System.currentTimeMillis());
                        SimpleDateFormat format = new SimpleDateFormat("");
                        // The trace number is the current time rendered by the formatter and
                        // parsed back as an int. A rendering that holds non-digits or exceeds int
                        // range makes parseInt throw.
                        int sysTrace = Integer.parseInt(format.format(date));

                        try {
                            // Passes the inherited reader field. init keeps the current reader
                            // when this value is null.
                            GuiZhouCardHandler.this.init(host, port, equipId, orgizationNode, timeOut, sysTrace, reader, "");
                        } catch (Exception e) {
                            // A failed init or logon is reported and printed only. No callback is
                            // told, and later calls that need tgc meet whatever state init left.
                            ErrorReporter.reportException(e, "InitVfjSDK", tag);
                            e.printStackTrace();
                        }
                    }
                }
        );

    }

    @Override
    public void processData(byte[] bytes) throws Exception {
        try {
            //黔通
            File_0015 file0015 = new File_0015(bytes);
            // Each config flag enables its correction only when the value is exactly "true". The
            // default is "false".
            String updated = ConfigManager.getValue("etc_update_0015_date", "false");
            boolean needUpdate = false;
            if ("true".equals(updated)) {
                Date effDate = DateFormats.compactDateFormat.get().parse(file0015.getEffDate());
                Date expDate = DateFormats.compactDateFormat.get().parse(file0015.getExpDate());
                // Whole days between the effective and expiry dates. For example, 20200101 to
                // 20400101 gives 7305 days, which exceeds the limit below.
                long exp = (expDate.getTime() - effDate.getTime()) / (1000 * 60 * 60 * 24);
                // The limit is 3652 days, ten years plus two extra days, so a normal ten-year card
                // is left alone.
                if (exp > 10 * 365 + 2) {
                    Calendar ca = Calendar.getInstance();
                    ca.setTime(effDate);
                    // The new expiry is the effective date plus ten years minus one day. For
                    // example, 20210315 becomes 20310314.
                    ca.set(Calendar.YEAR, ca.get(Calendar.YEAR) + 10);
                    ca.add(Calendar.DAY_OF_MONTH, -1);
                    file0015.setExpDate(DateFormats.compactDateFormat.get().format(ca.getTime()));
                    needUpdate = true;
                }
            }

            if ("true".equals(ConfigManager.getValue("etc_update_0015_vetype", "false"))) {
                // Only the vehicle type codes 51 to 55 are rewritten. Any other code is left
                // unchanged and does not set needUpdate.
                if (file0015.getVeType().equals("51")) {
                    file0015.setVeType("");
                    needUpdate = true;
                } else if (file0015.getVeType().equals("52")) {
                    file0015.setVeType("");
                    needUpdate = true;
                } else if (file0015.getVeType().equals("53")) {
                    file0015.setVeType("");
                    needUpdate = true;
                } else if (file0015.getVeType().equals("54")) {
                    file0015.setVeType("");
                    needUpdate = true;
                } else if (file0015.getVeType().equals("55")) {
                    file0015.setVeType("");
                    needUpdate = true;
                }
            }

            if ("true".equals(ConfigManager.getValue("etc_update_0015_color", "false"))) {
                // A colour value above 1 is forced to 1. Values 0 and 1 are kept.
                if (file0015.getLiColor() > 1) {
                    file0015.setLiColor((byte) 1);
                    needUpdate = true;
                }
            }
            // The single write happens after all three checks, so the card receives at most one
            // update per call.
            if (needUpdate) {
                UpdateCardFile("0015", file0015.toBytes());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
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
        AsyncTaskUtils.executeRunnableAsync(new Runnable() {
            public void run() {

                try {
                    // Unless the write-card option is on, the card is re-read first, and the 0015
                    // data is uploaded, so netNo, currCardNum and balance are current for the
                    // guards in Load and buildCosResult.
                    if (!WriteCardUtils.isWriteCardOptionOn()) {
                        readCardNumber();
                        ReadUserCard(true);
                    }
                    try {

                        Map<String, String> result = null;
                        // A payFirstInfo whose qtIsNew is "true" selects the server-driven cipher
                        // flow. Otherwise the classic load runs and, with the write-card option
                        // off, the records are then refreshed with an argument of 50.
                        if (payFirstInfo != null && "true".equals(payFirstInfo.qtIsNew)) {
                            result = buildCosResult(amount, orderNo);
                        } else {
                            result = Load(amount, orderNo);
                            if (!WriteCardUtils.isWriteCardOptionOn()) {
                                readCardHistoryTimed(50);
                            }
                        }

                        // A null result sends nothing to the callback.
                        if (result != null) {
                            for (Map.Entry<String, String> entry : result.entrySet()) {
                                AppLog.debug("[" + entry.getKey() + "]:" + entry.getValue());
                            }
                            if (callback != null) {
                                callback.onMapResponse(result);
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
                    // A failure of the record refresh is only printed, so onReadError still
                    // receives the original exception.
                    try {
                        if (!WriteCardUtils.isWriteCardOptionOn()) {
                            readCardHistoryTimed(50);
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    if (callback != null) {
                        callback.onReadError(e);
                    }
                }

            }
        });
    }

    @Override
    protected CardHandleClient.EtcChannel getChannel() {
        return CardHandleClient.EtcChannel.GUI_ZHOU;
    }

    @Override
    public void init(String host, int port, String equipId, String orgizationNode, int timeOut, int sysTrace, CardReaderDevice reader, String certPath) throws Exception {
        fileMap.put("0015", "0015");
        fileMap.put("0016", "0016");
        fileMap.put("0019", "0019");
        fileMap.put("", "");
        fileMap.put("", "");

        if (reader != null) { // 后台任务读到的 null 不覆盖其间 setReader 设置的读卡器
            this.reader = reader;
        }
        this.host = host;
        this.port = port;
        this.terminalId = equipId;
        this.netNodeId = orgizationNode;
        this.timeout = timeOut;
        this.trace = sysTrace;
        this.pubKey = certPath;
        // Each call replaces tgc with a fresh client, so any session held by the earlier one is
        // abandoned.
        this.tgc = new TdwGenPClient();
        tgc.init(this.host, this.port, this.netNodeId, this.terminalId, this.timeout, this.trace, this.pubKey);
        Logger.debug("");
        Logger.debug("");
        tgc.doLogon();
        Logger.debug("");
    }

    @Override
    public UserCard ReadUserCard() throws Exception {

        if (reader instanceof JuLiObuReader) {
            reader.OpenCard();
        }
        reader.apdu("");
        byte[] secondResp = reader.apdu("");
        reader.apdu("");
        byte[] f0015 = reader.apdu("");
        byte[] fifthResp = reader.apdu("");
        byte[] sixthResp = reader.apdu("");
        byte[] seventhResp = reader.apdu("");
        // This local array shadows the field, which is why the field is written through
        // this.balance.
        byte[] balance = reader.apdu("");

        File_0015 file0015 = new File_0015(f0015);
        cardVersion = file0015.getVersion();
        // The card number is the hex network number followed by the card number from 0015.
        currCardNum = SimpleUtils.bytes2hex(file0015.getNetNo()) + file0015.getCardNo();
        netNo = SimpleUtils.bytes2hex(file0015.getNetNo());
        this.balance = SimpleUtils.ntohl(balance);

        // UserCard takes the responses in the order 0015, second, fifth, sixth, seventh, which
        // differs from the order they were read.
        return new UserCard(f0015, secondResp, fifthResp, sixthResp, seventhResp, SimpleUtils.ntohl(balance));
    }

    @Override
    public UserCard ReadUserCard(boolean upload) throws Exception {
        if (reader instanceof JuLiObuReader) {
            reader.OpenCard();
        }
        reader.apdu("");
        byte[] secondResp = reader.apdu("");
        reader.apdu("");
        byte[] f0015 = reader.apdu("");
        byte[] fifthResp = reader.apdu("");
        byte[] sixthResp = reader.apdu("");
        byte[] seventhResp = reader.apdu("");
        byte[] balance = reader.apdu("");

        File_0015 file0015 = new File_0015(f0015);
        cardVersion = file0015.getVersion();
        currCardNum = SimpleUtils.bytes2hex(file0015.getNetNo()) + file0015.getCardNo();
        netNo = SimpleUtils.bytes2hex(file0015.getNetNo());
        this.balance = SimpleUtils.ntohl(balance);

        UserCard ucard = new UserCard(f0015, secondResp, fifthResp, sixthResp, seventhResp, SimpleUtils.ntohl(balance));
        if (upload) {
            //上送黔通卡片数据
            String f0015Hex = SimpleUtils.bytes2hex(f0015);
            // Despite its name, this holds the decimal text of the decoded balance.
            String balanceHex = String.valueOf(SimpleUtils.ntohl(balance));
            Map<String, String> datas = new HashMap<String, String>();
            datas.put("CardNo", currCardNum);
            datas.put("Balance", balanceHex);
            datas.put("", f0015Hex);
            datas.put("", SimpleUtils.bytes2hex(secondResp));
            datas.put("", SimpleUtils.bytes2hex(fifthResp));
            datas.put("", SimpleUtils.bytes2hex(seventhResp));
            datas.put("", SimpleUtils.bytes2hex(sixthResp));
            try {
                // Requires tgc to exist. If init never ran, this throws, and the exception is
                // printed as an upload failure.
                VpConvertor buzzCardVp = tgc.doTransaction("BUZZ_CARD_PER", "TRANS_READ_CARD", datas);
                Logger.debug("上送卡片当前情况[" + buzzCardVp.getNetnodeId() + "|" + buzzCardVp.getTerminalId() + "|" + buzzCardVp.getTrace() + "]:" + currCardNum + "|" + f0015Hex + "|" + balanceHex);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return ucard;

    }

    @Override
    public byte[] ReadRecord(int fileLen) throws Exception {
        if (!CardHandleClient.EtcChannel.GUI_ZHOU.getNetNo().equals(netNo)) {
            throw new Exception("卡片不是黔通卡");
        }
        if (reader instanceof JuLiObuReader) {
            reader.OpenCard();
        }
        reader.apdu("");
        String salt;
        try {
            // If this APDU fails, the alternative APDU and salt are used instead. A failure of the
            // alternative propagates.
            reader.apdu("");
            salt = "";
        } catch (Exception ex) {
            reader.apdu("");
            salt = "";
        }
        // Delegating to the reader needs the config flag (default "true"), more than one record, a
        // positive balance and an ObuReader whose read0018ByFun agrees.
        if ("true".equals(ConfigManager.getValue("read0018_by_fun_gui", "true")) && fileLen > 1 && this.balance > 0 && reader instanceof ObuReader) {
            ObuReader r = (ObuReader) reader;
            if (r.read0018ByFun()) {
                return r.read0018(fileLen, salt);
            }
        }

        // The 50-record limit applies only to the APDU loop. The delegated path above is not
        // capped.
        if (fileLen > 50) {
            throw new Exception("记录长度不允许超过50[" + fileLen + "]");
        }

        BytesBuffer bb = new BytesBuffer();
        for (int i = 0; i < fileLen; i++) {
            try {
                byte[] b = new byte[]{};
                byte[] bb0018 = reader.apdu(SimpleUtils.bytes2hex(b));
                bb.append(bb0018);
            } catch (ApduException e) {
                Logger.debug(e.getMessage());
                // One particular APDU error message ends the loop early and keeps the records
                // already read. Any other APDU error, or any other exception, goes through
                // throwApduError.
                if (e.getMessage().equalsIgnoreCase("")) {
                    break;
                } else {
                    throwApduError(ReportErrorEnum.ERR_APDU.prefix, e.getMessage());
                }
            } catch (Exception ex) {
                throwApduError(ReportErrorEnum.ERR_APDU.prefix, ex.getMessage());
            }
        }
        return bb.getValue();
    }

    @Override
    public void UpdateCardFile(String fileNo, byte[] datas) throws Exception {
        if (!fileMap.containsKey(fileNo.toUpperCase())) {
            throw new Exception("" + fileNo + "]不能通过二次发行进行维护");
        }

        String transId = "" + fileNo.toUpperCase();
        String fileHex = SimpleUtils.bytes2hex(datas);
        byte[] random = null;
        // These branches compare fileNo case-insensitively, while the fileMap check above
        // upper-cases it.
        if ("".equalsIgnoreCase(fileNo)) {
            reader.apdu("");
            random = reader.apdu("");
        } else if ("0016".equalsIgnoreCase(fileNo)) {
            reader.apdu("");
            random = reader.apdu("");
        } else if ("0019".equalsIgnoreCase(fileNo)) {
            if (!fileHex.startsWith("")) {
                throw new Exception("");
            }
            // Data for 0019 must be exactly 43 bytes and must start with the required prefix. Both
            // checks run before any APDU is sent.
            if (datas.length != 43) {
                throw new Exception("");
            }
            reader.apdu("");
            random = reader.apdu("");
        } else {
            reader.apdu("");
            random = reader.apdu("");
        }
        Map<String, String> datas2 = new HashMap<String, String>();
        datas2.put("CardNo", currCardNum);
        datas2.put("FileData", fileHex);
        datas2.put("Random", SimpleUtils.bytes2hex(random));
        VpConvertor buzzCardVp = tgc.doTransaction("BUZZ_CARD_PER", transId, datas2);
        // The response code counts as success when it consists only of zeros, up to seventeen of
        // them. For example, "00" and "0000" pass, while "0001" fails and is raised through
        // throwApduError with the HTTP prefix.
        if ("00000000000000000".startsWith(buzzCardVp.getResponseCode())) {
            // One file id gets two server-supplied commands, sent in order. Every other file gets
            // a single command.
            if (!"".equalsIgnoreCase(fileNo)) {
                Map<String, String> f0016Resp = (Map<String, String>) buzzCardVp.getDatas();
                String apducmd = f0016Resp.get("");

                reader.apdu(apducmd);
            } else {
                Map<String, String> appReadReps = (Map<String, String>) buzzCardVp.getDatas();
                String appReadCmd = appReadReps.get("");
                String removeKeyCmd = appReadReps.get("");
                reader.apdu(appReadCmd);
                reader.apdu(removeKeyCmd);

            }
        } else {
            throwApduError(ReportErrorEnum.ERR_HTTP.prefix, "" + buzzCardVp.getResponseCode());
        }

    }

    @Override
    public void UpdateCardVersion(byte version) throws Exception {
        reader.apdu("");
        byte[] authen = reader.apdu("");
        Map<String, String> datas = new HashMap<String, String>();
        datas.put("CardNo", currCardNum);
        datas.put("Random", SimpleUtils.bytes2hex(authen));
        datas.put("Version", SimpleUtils.bytes2hex(new byte[]{version}));
        VpConvertor buzzCardVp = tgc.doTransaction("BUZZ_CARD_PER", "TRANS_UPDATE_VERSION", datas);
        if ("00000000000000000".startsWith(buzzCardVp.getResponseCode())) {
            Map<String, String> appReadReps = (Map<String, String>) buzzCardVp.getDatas();
            String verUpdateCmd = appReadReps.get("");

            reader.apdu(verUpdateCmd);
        } else {
            throwApduError(ReportErrorEnum.ERR_HTTP.prefix, "" + buzzCardVp.getResponseCode());
        }
    }

    @Override
    public Map<String, String> Load(int amount, String orderNo) throws Exception {
        if (!CardHandleClient.EtcChannel.GUI_ZHOU.getNetNo().equals(netNo)) {
            throw new Exception("卡片不是黔通卡");
        }
        flag = CFM_FLAG_ERR_NETWORK;
        reader.apdu("");
        try {
            // If this APDU fails, the alternative APDU is sent. A failure of the alternative
            // propagates before any server call.
            reader.apdu("");
        } catch (Exception ex) {
            reader.apdu("");
        }
        BytesBuffer sbbByte = new BytesBuffer(new byte[]{});
        // The amount goes in as four big-endian bytes, followed by the terminal id bytes. For
        // example, 100 becomes 00000064.
        sbbByte.append(SimpleUtils.htonl(amount));
        sbbByte.append(SimpleUtils.hex2bytes(terminalId));
        byte[] expInitLoadData = null;
        byte init4LoadCmd[] = sbbByte.getValue();
        try {
            expInitLoadData = reader.apdu(SimpleUtils.bytes2hex(init4LoadCmd));
        } catch (ApduException e) {
            // An APDU error starting with 61 is taken as a pending response and fetched with a
            // follow-up APDU. Any other error goes through throwApduError.
            if (!e.getMessage().startsWith("61")) {
                throwApduError(ReportErrorEnum.ERR_APDU.prefix, e.getMessage());
            }
            expInitLoadData = reader.apdu("");
        }

        HcbClient.Init4LoadData initData = new HcbClient.Init4LoadData(expInitLoadData);
        boolean needConfirm = false;
        String oriTrac = "";
        byte[] mac = null;
        try {
            Map<String, String> datas = new HashMap<String, String>();
            datas.put("CardNo", currCardNum);
            datas.put("Balance", String.valueOf(initData.ReadBalance()));
            datas.put("Money", String.valueOf(amount));
            datas.put("KeyIndex", String.valueOf(1));
            datas.put("CardTrace", SimpleUtils.bytes2hex(initData.getTrace()));
            datas.put("Random", SimpleUtils.bytes2hex(initData.getRandom()));
            datas.put("Mac1", SimpleUtils.bytes2hex(initData.getMac1()));
            datas.put("OrderId", orderNo);

            VpConvertor buzzCardVp = tgc.doTransaction("BUZZ_CARD_LOAD", "TRANS_LOAD_APP", datas);
            // Here success means a code of at most eight zeros, a shorter prefix limit than in
            // UpdateCardFile.
            if ("00000000".startsWith(buzzCardVp.getResponseCode())) {
                try {
                    Analytics.getInstance().trackEvent("", "label_obu_blue_sdk", "key_buzz_socket", "httpok");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    String responseLabel = buzzCardVp != null ? "" + buzzCardVp.getResponseCode() : "";
                    Analytics.getInstance().trackEvent("", "label_obu_blue_sdk", "key_buzz_socket", responseLabel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This runs before needConfirm is set, so a refusal from the server triggers no
                // confirmation.
                throwApduError(ReportErrorEnum.ERR_HTTP.prefix, "" + buzzCardVp.getResponseCode() + "]");
            }
            //从此处起出错需要补发确认交易
            needConfirm = true;
            Map<String, String> applyResultDatas = (Map<String, String>) buzzCardVp.getDatas();
            String appLoad = applyResultDatas.get("");

            byte[] expExtRsp = null;
            try {
                // If this card APDU fails, the ApduException comes from throwApduError, which none
                // of the catch clauses below handle. It propagates with needConfirm still true, so
                // the finally block confirms with ERR_READER and the original balance.
                expExtRsp = reader.apdu(appLoad);
            } catch (ApduException e) {
                if (!e.getMessage().startsWith("61")) {
                    flag = CFM_FLAG_ERR_READER;
                    throwApduError(ReportErrorEnum.ERR_APDU.prefix, e.getMessage());
                }
                expExtRsp = reader.apdu("");
            } catch (Exception ex) {
                flag = CFM_FLAG_ERR_READER;
                throwApduError(ReportErrorEnum.ERR_APDU.prefix, ex.getMessage());
            }
            flag = CFM_FLAG_SUCC;
            BytesBuffer appLoadResp = new BytesBuffer(expExtRsp);

            Map<String, String> rxdata = new HashMap<String, String>();
            rxdata.put("NetNodeId", netNodeId);
            rxdata.put("TerminalId", terminalId);
            rxdata.put("ResponseCode", buzzCardVp.getResponseCode());
            rxdata.put("TerminalTime", buzzCardVp.getTerminalTime());
            rxdata.put("TerminalTrace", String.valueOf(buzzCardVp.getTrace()));
            // The post-load balance is computed rather than read back from the card. For example,
            // 5000 plus 100 gives 5100.
            rxdata.put("balanceAf", String.valueOf(initData.ReadBalance() + amount));
            // The first four bytes of the card's response are kept as the MAC sent in the result
            // and in the confirmation.
            mac = appLoadResp.getValueN(0, 4);
            rxdata.put("", SimpleUtils.bytes2hex(mac));

            oriTrac = (String) applyResultDatas.get("ChargeTrace");
            rxdata.put("ChargeTrace", oriTrac);
            rxdata.put("SystemTrace", applyResultDatas.get("SystemTrace"));
            rxdata.put("CardTrace", datas.get("CardTrace"));
            // Cleared before the inline confirmation, so the finally block does not send a second
            // one.
            needConfirm = false;
            try {
                Logger.debug("交易已经发出，且确认需要发起确定交易");
                Map<String, String> datas2 = new HashMap<String, String>();
                datas2.put("CardNo", currCardNum);
                datas2.put("Money", String.valueOf(amount));
                if (flag == CFM_FLAG_SUCC) {
                    datas2.put("Balance", String.valueOf(initData.ReadBalance() + amount));
                } else {
                    datas2.put("Balance", String.valueOf(initData.ReadBalance()));
                }
                datas2.put("Money", String.valueOf(amount));
                if (mac != null) {
                    datas2.put("", SimpleUtils.bytes2hex(mac));
                } else {
                    datas2.put("", "");
                }
                datas2.put("ChargeTrace", oriTrac);
                datas2.put("OperFlag", String.valueOf(flag));
                datas2.put("OriTrace", tgc.getLasteTrace());

                tgc.doTransaction("BUZZ_CARD_LOAD", "TRANS_LOAD_CFM", datas2);
                Logger.debug("确认交易发送完毕");
            } catch (Throwable ex) {
                Logger.debug("确认交易发送失败", ex);
            }
            return rxdata;
        } catch (TdwGenPClient.SocketPrepareException e) {
            throw new HcbClient.Apply4LoadException("", e);
        } catch (TdwGenPClient.PackagePrepareException e) {
            throw new HcbClient.Apply4LoadException("", e);
        } catch (TdwGenPClient.SendoutException e) {
            throw new HcbClient.Apply4LoadException("数据发送错误", e);
        } catch (TdwGenPClient.RecvDataException e) {
            needConfirm = true;
            throw new HcbClient.Apply4LoadException("", e);
        } catch (TdwGenPClient.UnpackageException e) {
            needConfirm = true;
            throw new HcbClient.Apply4LoadException("", e);
        } finally {
            // Runs after any exception that left needConfirm true. Confirmation errors are logged
            // so they do not replace the exception already in flight.
            if (needConfirm) {
                try {
                    Logger.debug("交易已经发出，且确认需要发起确定交易");
                    Map<String, String> datas2 = new HashMap<String, String>();
                    datas2.put("CardNo", currCardNum);
                    datas2.put("Money", String.valueOf(amount));
                    if (flag == CFM_FLAG_SUCC) {
                        datas2.put("Balance", String.valueOf(initData.ReadBalance() + amount));
                    } else {
                        datas2.put("Balance", String.valueOf(initData.ReadBalance()));
                    }
                    datas2.put("Money", String.valueOf(amount));
                    if (mac != null) {
                        datas2.put("", SimpleUtils.bytes2hex(mac));
                    } else {
                        datas2.put("", "");
                    }

                    datas2.put("ChargeTrace", oriTrac);
                    datas2.put("OperFlag", String.valueOf(flag));
                    datas2.put("OriTrace", tgc.getLasteTrace());

                    tgc.doTransaction("BUZZ_CARD_LOAD", "TRANS_LOAD_CFM", datas2);
                    Logger.debug("确认交易发送完毕");
                } catch (Throwable ex) {
                    Logger.debug("确认交易发送失败", ex);
                }
            }
        }
    }

    @Override
    public Map<String, String> Purchase(int amount, String orderNo) throws Exception {
        if (!CardHandleClient.EtcChannel.GUI_ZHOU.getNetNo().equals(netNo)) {
            throw new Exception("卡片不是黔通卡");
        }
        flag = CFM_FLAG_ERR_NETWORK;
        reader.apdu("");
        try {
            reader.apdu("");
        } catch (Exception ex) {
            reader.apdu("");
        }
        BytesBuffer sbbByte = new BytesBuffer(new byte[]{});
        sbbByte.append(SimpleUtils.htonl(amount));
        sbbByte.append(SimpleUtils.hex2bytes(terminalId)).append((byte) 0x0F);
        byte[] expInitPurchageData = null;
        byte init4PurchaseCmd[] = sbbByte.getValue();
        try {
            expInitPurchageData = reader.apdu(SimpleUtils.bytes2hex(init4PurchaseCmd));
        } catch (ApduException e) {
            if (!e.getMessage().startsWith("61")) {
                throw e;
            }
            expInitPurchageData = reader.apdu("");
        }

        HcbClient.Init4PurchaseData initData = new HcbClient.Init4PurchaseData(expInitPurchageData);
        boolean needConfirm = false;
        byte[] mac = null;
        String purchaseInfo = "";
        try {
            Map<String, String> datas = new HashMap<String, String>();
            datas.put("CardNo", currCardNum);
            datas.put("Balance", String.valueOf(initData.ReadBalance()));
            datas.put("Money", String.valueOf(amount));
            datas.put("KeyIndex", String.valueOf(1));
            datas.put("CardTrace", SimpleUtils.bytes2hex(initData.getTrace()));
            datas.put("Random", SimpleUtils.bytes2hex(initData.getRandom()));
            datas.put("OrderId", orderNo);
            VpConvertor buzzCardVp = tgc.doTransaction("BUZZ_CARD_PER", "TRANS_PURCHASE_APP", datas);
            if (!"00000000".startsWith(buzzCardVp.getResponseCode())) {
                // Thrown before needConfirm is set and not caught below, so a refusal from the
                // server sends no confirmation.
                throw new HcbClient.Apply4LoadException("" + buzzCardVp.getResponseCode() + "]");
            }
            //从此处起出错需要补发确认交易
            needConfirm = true;
            Map<String, String> applyResultDatas = (Map<String, String>) buzzCardVp.getDatas();
            String appPurchaseCmd = applyResultDatas.get("");
            byte[] expExtRsp = null;
            try {
                expExtRsp = reader.apdu(appPurchaseCmd);
            } catch (ApduException e) {
                if (!e.getMessage().startsWith("61")) {
                    flag = CFM_FLAG_ERR_READER;
                    // Rethrown with needConfirm true and flag ERR_READER, so the finally block
                    // confirms the failed card step.
                    throw e;
                }
                expExtRsp = reader.apdu("");
            } catch (Exception ex) {
                flag = CFM_FLAG_ERR_READER;
                throw ex;
            }
            flag = CFM_FLAG_SUCC;
            BytesBuffer appLoadResp = new BytesBuffer(expExtRsp);

            Map<String, String> rxdata = new HashMap<String, String>();
            rxdata.put("NetNodeId", netNodeId);
            rxdata.put("TerminalId", terminalId);
            rxdata.put("ResponseCode", buzzCardVp.getResponseCode());
            rxdata.put("TerminalTime", buzzCardVp.getTerminalTime());
            rxdata.put("TerminalTrace", String.valueOf(buzzCardVp.getTrace()));
            // For example, 5000 minus 100 gives 4900.
            rxdata.put("balanceAf", String.valueOf(initData.ReadBalance() - amount));
            mac = appLoadResp.getValueN(0, 4);
            rxdata.put("", SimpleUtils.bytes2hex(mac));
            purchaseInfo = (String) applyResultDatas.get("");
            rxdata.put("", purchaseInfo);

            rxdata.put("SystemTrace", applyResultDatas.get("SystemTrace"));
            rxdata.put("CardTrace", datas.get("CardTrace"));
            // Cleared so that only the inline confirmation below is sent on the success path.
            needConfirm = false;
            try {
                Logger.debug("交易已经发出，且确认需要发起确定交易");
                Map<String, String> datas2 = new HashMap<String, String>();
                datas2.put("CardNo", currCardNum);
                datas2.put("Money", String.valueOf(amount));

                if (flag == CFM_FLAG_SUCC) {
                    datas2.put("Balance", String.valueOf(initData.ReadBalance() + amount));
                } else {
                    datas2.put("Balance", String.valueOf(initData.ReadBalance()));
                }
                datas2.put("Money", String.valueOf(amount));
                if (mac != null) {
                    datas2.put("", SimpleUtils.bytes2hex(mac));
                } else {
                    datas2.put("", "");
                }
                datas2.put("", purchaseInfo);
                datas2.put("OperFlag", String.valueOf(flag));
                datas2.put("OriTrace", tgc.getLasteTrace());

                tgc.doTransaction("BUZZ_CARD_PER", "TRANS_PURCHASE_CFM", datas2);
                Logger.debug("确认交易发送完毕");
            } catch (Throwable ex) {
                Logger.debug("确认交易发送失败", ex);
            }
            return rxdata;
        } catch (TdwGenPClient.SocketPrepareException e) {
            throw new HcbClient.Apply4PurchaseException("", e);
        } catch (TdwGenPClient.PackagePrepareException e) {
            throw new HcbClient.Apply4PurchaseException("", e);
        } catch (TdwGenPClient.SendoutException e) {
            throw new HcbClient.Apply4PurchaseException("数据发送错误", e);
        } catch (TdwGenPClient.RecvDataException e) {
            needConfirm = true;
            throw new HcbClient.Apply4PurchaseException("", e);
        } catch (TdwGenPClient.UnpackageException e) {
            needConfirm = true;
            throw new HcbClient.Apply4PurchaseException("", e);
        } finally {
            if (needConfirm) {
                try {
                    Logger.debug("交易已经发出，且确认需要发起确定交易");
                    Map<String, String> datas2 = new HashMap<String, String>();
                    datas2.put("CardNo", currCardNum);
                    datas2.put("Money", String.valueOf(amount));
                    if (flag == CFM_FLAG_SUCC) {
                        datas2.put("Balance", String.valueOf(initData.ReadBalance() + amount));
                    } else {
                        datas2.put("Balance", String.valueOf(initData.ReadBalance()));
                    }

                    datas2.put("Money", String.valueOf(amount));
                    if (mac != null) {
                        datas2.put("", SimpleUtils.bytes2hex(mac));
                    } else {
                        datas2.put("", "");
                    }

                    datas2.put("", purchaseInfo);
                    datas2.put("OperFlag", String.valueOf(flag));
                    datas2.put("OriTrace", tgc.getLasteTrace());

                    tgc.doTransaction("BUZZ_CARD_PER", "TRANS_PURCHASE_CFM", datas2);
                    Logger.debug("确认交易发送完毕");
                } catch (Throwable ex) {
                    Logger.debug("确认交易发送失败", ex);
                }
            }
        }
    }

    @Override
    public final void unLockCard() throws Exception {
        if (!CardHandleClient.EtcChannel.GUI_ZHOU.getNetNo().equals(netNo)) {
            throw new Exception("卡片不是黔通卡");
        }
        if (UnlockConfig.isNewUnlockEnabled()) {
            queryBlockPin();
            return;
        }
        String pin = "";
        {
            // ReadUserCard runs here and also refreshes currCardNum, netNo and balance.
            File_0015 usercard = new File_0015(ReadUserCard().getF0015());
            // Only cards with a version above 0x20 switch to the alternative PIN value.
            if (usercard.getVersion() > 0x20) {
                pin = "";
            }
        }

        reader.apdu("");
        byte[] random = reader.apdu("");

        Map<String, String> datas = new HashMap<String, String>();
        datas.put("CardNo", currCardNum);
        datas.put("Random", SimpleUtils.bytes2hex(random));
        datas.put("OrgId", "02");
        datas.put("Pin", pin);

        VpConvertor buzzCardVp = tgc.doTransaction("", "TRANS_CARD_PIN_UNBLOCK", datas);
        // Anything other than a zero response code raises an exception carrying the code, and
        // nothing is sent to the card.
        if (!"00000000000000000".startsWith(buzzCardVp.getResponseCode())) {
            throw new Exception("" + buzzCardVp.getResponseCode());
        } else {
            Map<String, String> extReadRep = (Map<String, String>) buzzCardVp.getDatas();
            String extCmd = extReadRep.get("");
            try {
                reader.apdu(extCmd);
            } catch (Exception ex) {
                String newPin = "";
                if ("".equals(pin)) {
                    newPin = "123456";
                } else {
                    newPin = "";
                }

                // The retry requests a new random value without repeating the APDU that preceded
                // the first one.
                byte[] random2 = reader.apdu("");
                Map<String, String> datas2 = new HashMap<String, String>();
                datas2.put("CardNo", currCardNum);
                datas2.put("Random", SimpleUtils.bytes2hex(random2));
                datas2.put("OrgId", "02");
                datas2.put("Pin", newPin);
                VpConvertor buzzCardVp2 = tgc.doTransaction("", "TRANS_CARD_PIN_UNBLOCK", datas2);

                // A second server refusal or card failure propagates. No third attempt is made.
                if (!"00000000000000000".startsWith(buzzCardVp2.getResponseCode())) {
                    throw new Exception("" + buzzCardVp2.getResponseCode());
                } else {
                    Map<String, String> extReadRep2 = (Map<String, String>) buzzCardVp2.getDatas();
                    String extCmd2 = extReadRep2.get("");
                    reader.apdu(extCmd2);
                }
            }
        }
    }

    @Override
    public boolean checkLocked() throws Exception {
        if (!CardHandleClient.EtcChannel.GUI_ZHOU.getNetNo().equals(netNo)) {
            throw new Exception("卡片不是黔通卡");
        }
        reader.apdu("");
        try {
            reader.apdu("");
        } catch (Exception ne) {
            if (ne.getMessage().equalsIgnoreCase("")) {
                return true;
            } else {
                reader.apdu("");
            }
        }
        return false;
    }

    @Override
    public List<HcbFile0018> readCardHistoryList(int num) throws Exception {
        if (!CardHandleClient.EtcChannel.GUI_ZHOU.getNetNo().equals(netNo)) {
            throw new Exception("卡片不是黔通卡");
        }
        if (isDebitCard(currCardNum)) {
            return new ArrayList<HcbFile0018>();
        }
        if (reader instanceof JuLiObuReader) {
            reader.OpenCard();
        }
        reader.apdu("");
        String salt;
        try {
            reader.apdu("");
            salt = "";
        } catch (Exception ne) {
            reader.apdu("");
            salt = "";
        }
        return readFile0018List(netNo, salt, balance, num);
    }

    private Map<String, String> buildCosResult(final int amount, String orderNo) throws Exception {
        // Entry point of the server-driven load. It packs order, card, balance, time, terminal,
        // amount and record history into loadData, and processCipherCheck fills in the card
        // exchange results. Only cosResponse, command and rechargeId are copied out, plus a marker
        // entry set to "true".
        if (!CardHandleClient.EtcChannel.GUI_ZHOU.getNetNo().equals(netNo)) {
            throw new Exception("卡片不是黔通卡");
        }
        Map<String, String> vpRxData = new HashMap<String, String>();
        if (payFirstInfo == null) {
            throw new Exception("(mApplyInfo is null)");
        }
        HashMap<String, Object> loadData = new HashMap<String, Object>();
        loadData.put("orderNo", orderNo);
        loadData.put("cardNo", currCardNum);
        loadData.put("balance", balance);
        // Trade time is sent as epoch milliseconds.
        loadData.put("tradeTime", new Date().getTime());
        loadData.put("terminateNo", terminalId);
        loadData.put("", amount);
        // The record history is built from the current card number before any cipher step changes
        // the card.
        loadData.put("cardHistory", this.buildHistoryJson(currCardNum));
        //检查密文修复、圈存状态，需要时执行修复或圈存
        processCipherCheck(amount, loadData, orderNo);
        if (loadData.containsKey("cosResponse")) {
            vpRxData.put("cosResponse", (String) loadData.get("cosResponse"));
        }
        if (loadData.containsKey("command")) {
            vpRxData.put("command", (String) loadData.get("command"));
        }
        if (loadData.containsKey("rechargeId")) {
            vpRxData.put("rechargeId", (String) loadData.get("rechargeId"));
        }
        vpRxData.put("", "true");
        return vpRxData;
    }

    private void processCipherCheck(int amount, HashMap<String, Object> loadData, String orderNo) throws Exception {
        // Each round re-reads the card and asks the server for the cipher status. If hcbStatus is
        // "1", it returns at once, without depositing and without filling loadData. A chargeStatus
        // of "2" runs a repair and starts another round. Any other status records the deposit data
        // and leaves the loop for processDepositCipher. A round whose query returns null is used
        // up. If all rounds pass without a deposit, or the loop count is zero, it throws.
        int loadTime = UnlockConfig.getLoopTime();
        boolean failed = true;

        for (int i = 0; i < loadTime; i++) {
            // Re-reading refreshes balance, so the balance sent in each round reflects any repair
            // done in the previous round.
            ReadUserCard();
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("cardNo", currCardNum);
            params.put("price", EtcHelper.formatFenToYuan(amount));
            params.put("balance", EtcHelper.formatFenToYuan(balance));
            QtCipherCheckInfo checkInfo = this.queryCipherCheck(params);
            if (checkInfo != null) {
                if (!TextUtils.isEmpty(checkInfo.hcbStatus) && "1".equals(checkInfo.hcbStatus)) {
                    return;
                } else {
                    // The check's commands run before the status is examined, and their joined
                    // responses travel with the next request.
                    String resp = runApduCommands(checkInfo.command, "qt-cipher-check:" + checkInfo.chargeStatus);
                    if ("2".equals(checkInfo.chargeStatus)) { //表示需要修复
                        HashMap<String, Object> repairData = new HashMap<String, Object>();
                        if (!TextUtils.isEmpty(checkInfo.rechargeId)) {
                            repairData.put("rechargeId", checkInfo.rechargeId);
                        }
                        repairData.put("command", checkInfo.command);
                        repairData.put("cosResponse", resp);
                        this.processRepair(repairData, checkInfo, orderNo);
                    } else {
                        loadData.put("depositAmount", EtcHelper.formatFenToYuan(amount));
                        loadData.put("orderNo", orderNo);
                        loadData.put("payOrders", checkInfo.payOrders);
                        loadData.put("command", checkInfo.command);
                        loadData.put("cosResponse", resp);
                        failed = false;
                        break;
                    }
                }
            }
        }
        if (failed) {
            throw new Exception("repairLoad 超出最大次数");
        }
        this.processDepositCipher(loadData);
    }

    private void processRepair(HashMap<String, Object> cachedResultMap, QtCipherCheckInfo checkInfo, String orderNo) throws Exception {
        // Drives a repair to a result. fixStatus "1" runs the server's commands and stores them
        // and their responses in cachedResultMap, so the next query carries them. fixStatus "2"
        // confirms the repair as not normal. fixStatus "3" runs any remaining commands and moves
        // on to the half-load loop. A null answer, an unknown status or too many rounds raises an
        // exception.
        int loadRepairTime = UnlockConfig.getLoopTime();
        boolean failed = true;
        // Two request maps are kept: the "Ing" map is used for fixStatus "2" and the "Suc" map for
        // fixStatus "3". Both track the latest command and response.
        HashMap<String, Object> payFirstSucResultMap = new HashMap<String, Object>();
        HashMap<String, Object> payFirstIngResultMap = new HashMap<String, Object>();
        payFirstIngResultMap.put("cosResponse", cachedResultMap.get("cosResponse"));
        payFirstIngResultMap.put("command", cachedResultMap.get("command"));
        payFirstSucResultMap.put("cosResponse", cachedResultMap.get("cosResponse"));
        payFirstSucResultMap.put("command", cachedResultMap.get("command"));
        payFirstSucResultMap.put("rechargeId", checkInfo.rechargeId);
        for (int i = 0; i < loadRepairTime; i++) {
            RepairInfo repairInfo = queryRepairInfo(cachedResultMap);
            if (repairInfo == null) {
                throw new Exception("");
            }
            if ("1".equals(repairInfo.fixStatus)) { //修复中需要继续走修复流程
                String resp = runApduCommands(repairInfo.command, "repair:" + repairInfo.fixStatus);
                cachedResultMap.remove("cosResponse");
                cachedResultMap.remove("command");
                cachedResultMap.put("command", repairInfo.command);
                cachedResultMap.put("cosResponse", resp);
                payFirstIngResultMap.put("command", repairInfo.command);
                payFirstIngResultMap.put("cosResponse", resp);
                payFirstSucResultMap.put("command", repairInfo.command);
                payFirstSucResultMap.put("cosResponse", resp);
                continue;
            } else if ("2".equals(repairInfo.fixStatus)) {
                cachedResultMap.remove("cosResponse");
                cachedResultMap.remove("command");
                // With this flag on (the default), the fixStatus "2" confirmation replaces the
                // command with a literal and reports 9000 as the card response.
                if ("true".equals(ConfigManager.getValue("etc_5201_fix_status_2", "true"))) {
                    payFirstIngResultMap.put("command", "");
                    payFirstIngResultMap.put("cosResponse", "9000");
                }
                payFirstIngResultMap.put("rechargeId", checkInfo.rechargeId);
                payFirstIngResultMap.put("depositAmount", checkInfo.orderFee);
                payFirstIngResultMap.put("orderNo", checkInfo.hcbOrderNo);
                payFirstIngResultMap.put("normal", "false");
                this.confirmRepairSuccess(payFirstIngResultMap);
            } else if ("3".equals(repairInfo.fixStatus)) {
                if (!TextUtils.isEmpty(repairInfo.command)) {
                    String resp = runApduCommands(repairInfo.command, "repair:" + repairInfo.fixStatus);
                    payFirstSucResultMap.put("rechargeId", repairInfo.rechargeId);
                    payFirstSucResultMap.put("command", repairInfo.command);
                    payFirstSucResultMap.put("cosResponse", resp);
                }
                payFirstSucResultMap.put("cardId", currCardNum);
                // preBalance comes from the field, which is last set by the ReadUserCard at the
                // start of the current processCipherCheck round.
                payFirstSucResultMap.put("preBalance", balance);
                payFirstSucResultMap.put("thisOrderNo", orderNo);
                this.processHalfQt(payFirstSucResultMap, checkInfo);
            } else {
                throw new Exception("repair 未知fixStatus:" + repairInfo.fixStatus);
            }
            failed = false;
            break;
        }
        if (failed) {
            throw new Exception("repair 超出最大次数");
        }
    }

    private void processHalfQt(HashMap<String, Object> cacheData, QtCipherCheckInfo checkInfo) throws Exception {
        // Each round asks the server for the next half-load step, runs its commands and stores the
        // command, response and rechargeId for the next request. commandType "1" continues, "2"
        // confirms the repair as not normal and ends, and any other type throws. Running out of
        // rounds also throws.
        int loadRepairTime = UnlockConfig.getLoopTime();
        boolean failed = true;
        for (int i = 0; i < loadRepairTime; i++) {
            QtCipherHalfQtInfo halfQtInfo = queryHalfQt(cacheData);
            if (halfQtInfo == null) {
                throw new Exception("half-qtetc" + " 返回为:null");
            }
            // Commands are run before commandType is checked, so the commands of the final step
            // are also sent to the card.
            String repairResponse = runApduCommands(halfQtInfo.command, "" + halfQtInfo.commandType);
            cacheData.put("command", halfQtInfo.command);
            cacheData.put("cosResponse", repairResponse);
            cacheData.put("rechargeId", halfQtInfo.rechargeId);
            cacheData.put("preBalance", balance);
            if ("1".equals(halfQtInfo.commandType)) {
                //需要继续等待
            } else if ("2".equals(halfQtInfo.commandType)) {

                cacheData.put("rechargeId", halfQtInfo.rechargeId);
                cacheData.put("depositAmount", checkInfo.orderFee);
                cacheData.put("orderNo", checkInfo.hcbOrderNo);
                cacheData.put("normal", "false");
                this.confirmRepairSuccess(cacheData);
                failed = false;
                break;
            } else {
                throw new Exception("half-qtetc" + "未知commandType:" + halfQtInfo.commandType);
            }
        }
        if (failed) {
            throw new Exception("");
        }
    }

    private void processDepositCipher(HashMap<String, Object> cacheData) throws Exception {
        // Repeats the deposit request, running each returned command set and carrying the
        // responses forward. commandType "2" ends the loop, "1" continues, and any other type
        // throws. After the loop it confirms the deposit as normal. Too many rounds, or a null
        // answer, throws instead.
        int loadCipherTime = UnlockConfig.getLoopTime();
        boolean failed = true;
        for (int i = 0; i < loadCipherTime; i++) {
            CipherQtInfo cipherQtInfo = queryDepositCipher(cacheData);
            if (cipherQtInfo == null) {
                throw new Exception("deposit-cipher-qtetc 返回为null");
            }
            String resp = runApduCommands(cipherQtInfo.command, "deposit-cipher-qtetc" + ":" + cipherQtInfo.commandType);
            cacheData.remove("cosResponse");
            cacheData.remove("command");
            cacheData.put("command", cipherQtInfo.command);
            cacheData.put("cosResponse", resp);

            cacheData.put("rechargeId", cipherQtInfo.rechargeId);
            if ("1".equals(cipherQtInfo.commandType)) {
                //需要继续等待
            } else if ("2".equals(cipherQtInfo.commandType)) {
                failed = false;
                break;
            } else {
                throw new Exception("deposit-cipher-qtetc" + " 未知commandType:" + cipherQtInfo.commandType);
            }
        }
        if (failed) {
            throw new Exception("deposit-cipher-qtetc 超出最大次数");
        }
        cacheData.put("normal", "true");
        this.confirmRepairSuccess(cacheData);
    }

    private String runApduCommands(String commans, String stage) throws Exception {
        // Splits a comma-separated command list, sends each command in order and joins the results
        // with commas in upper case. A success adds the response hex followed by 9000. A failure
        // adds the exception message, unless the etc_5201_check_command flag is "true" (default
        // "false") and the failure is not excused. For example, "A,B", where A returns 0x12 0x34
        // and B fails with default config, gives "12349000," followed by B's message. Empty input
        // returns an empty string.
        if (TextUtils.isEmpty(commans)) {
            return "";
        }
        String resp = "";
        String[] cmdArray = commans.split(",");
        for (int i = 0; i < cmdArray.length; i++) {
            try {
                byte[] cmdResp = reader.apdu(cmdArray[i]);
                resp += SimpleUtils.bytes2hex(cmdResp) + "9000";
            } catch (Exception e) {
                // Failures of commands starting with 0020, and failures with one specific message,
                // are always recorded and never raised.
                if (e.getMessage().equalsIgnoreCase("") || cmdArray[i].startsWith("0020")) {
                    resp += e.getMessage();
                } else {
                    if ("true".equals(ConfigManager.getValue("etc_5201_check_command", "false"))) {
                        throwApduError(ReportErrorEnum.ERR_APDU.prefix,
                                e.getMessage() + "" + stage + cmdArray[i] + ")");
                    } else {
                        resp += e.getMessage();
                    }
                }
            }
            if (i != cmdArray.length - 1) {
                resp += ",";
            }
        }
        if (!TextUtils.isEmpty(resp)) {
            resp = resp.toUpperCase();
        }
        return resp;
    }

    private RepairInfo queryRepairInfo(HashMap<String, Object> rxDatas) throws Exception {
        // Each of these query helpers builds its task with a null argument, runs it synchronously
        // through syncExecuteTask and casts getData(). Callers handle a null result themselves.
        RepairTask repairTask = new RepairTask(null);
        return (RepairInfo) syncExecuteTask(repairTask, rxDatas, "").getData();
    }

    private CipherQtInfo queryDepositCipher(HashMap<String, Object> rxDatas) throws Exception {
        CipherQtTask cipherQtTask = new CipherQtTask(null);
        return (CipherQtInfo) syncExecuteTask(cipherQtTask, rxDatas, "deposit-cipher-qtetc").getData();
    }

    private void queryBlockPin() throws Exception {
        // Loops the PIN-unblock task. Each round sends the previous command, its card response and
        // the pinType, so the server can pick the next step. cardUnblockStatus "1" ends
        // successfully, "2" throws, "3" continues, and any other value throws. The first round
        // sends an empty map.
        HashMap<String, Object> cacheData = new HashMap<String, Object>();
        boolean failed = true;
        int loadUnLockTime = UnlockConfig.getLoopTime();
        for (int i = 0; i < loadUnLockTime; i++) {
            UnLockCardStatus unLockCardInfo = queryBlockPinStatus(cacheData);
            if (unLockCardInfo == null) {
                throw new Exception("qt-block-pin 返回为:null");
            }
            String unLocklResponse = "";
            // A round with no command sends nothing to the card and reports an empty response.
            if (!TextUtils.isEmpty(unLockCardInfo.command)) {
                unLocklResponse = runApduCommands(unLockCardInfo.command, "qt-block-pin:" + unLockCardInfo.command);
            }
            cacheData.put("command", unLockCardInfo.command);
            cacheData.put("cosResponse", unLocklResponse);
            cacheData.put("pinType", unLockCardInfo.pinType);
            if ("1".equals(unLockCardInfo.cardUnblockStatus)) {
                failed = false;
                break;
            } else if ("2".equals(unLockCardInfo.cardUnblockStatus)) {
                throw new Exception("");
            } else if ("3".equals(unLockCardInfo.cardUnblockStatus)) {
                //需要继续
            } else {
                throw new Exception("qt-block-pin 未知cardUnblockStatus:" + unLockCardInfo.cardUnblockStatus);
            }
        }
        if (failed) {
            throw new Exception("qt-block-pin 超出最大次数");
        }
    }

    private UnLockCardStatus queryBlockPinStatus(HashMap<String, Object> rxDatas) throws Exception {
        UnlockCardStatusTask unlockCardStatusTask = new UnlockCardStatusTask(null);
        return (UnLockCardStatus) syncExecuteTask(unlockCardStatusTask, rxDatas, "qt-block-pin").getData();
    }

    private QtCipherCheckInfo queryCipherCheck(HashMap<String, Object> rxDatas) throws Exception {
        QtCipherCheckTask qtCipherCheckTask = new QtCipherCheckTask(null);
        return (QtCipherCheckInfo) syncExecuteTask(qtCipherCheckTask, rxDatas, "qt-cipher-check").getData();
    }

    private QtCipherRepairSuccessInfo confirmRepairSuccess(HashMap<String, Object> rxMsg) throws Exception {
        // Reports the result of a repair or deposit. When the latest card record can be read, its
        // transactionTrack is attached as cardBill, and read errors are ignored. The answer counts
        // only if orderIsSuccessful is "true". Otherwise the exception carries that value, or
        // "null".
        try {
            // readCardHistoryList returns an empty list for debit cards, so cardBill is then left
            // out.
            List<HcbFile0018> inifil = this.readCardHistoryList(1);
            if (inifil != null && inifil.size() > 0) {
                rxMsg.put("cardBill", inifil.get(0).transactionTrack);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        QtCipherRepairSuccessTask qtCipherRepairSuccessTask = new QtCipherRepairSuccessTask(null);
        QtCipherRepairSuccessInfo depositSucCheck = (QtCipherRepairSuccessInfo) syncExecuteTask(qtCipherRepairSuccessTask, rxMsg, "qt-cipher-repair-success").getData();
        if (depositSucCheck == null || !"true".equals(depositSucCheck.orderIsSuccessful)) {
            String result = (depositSucCheck != null && depositSucCheck.orderIsSuccessful != null) ? depositSucCheck.orderIsSuccessful : "null";
            throw new Exception("repair-success 失败:" + result);
        }
        return depositSucCheck;
    }

    private QtCipherHalfQtInfo queryHalfQt(HashMap<String, Object> rxDatas) throws Exception {
        CipherHalfQtTask cipherHalfQtTask = new CipherHalfQtTask(null);
        return (QtCipherHalfQtInfo) syncExecuteTask(cipherHalfQtTask, rxDatas, "deposit-cipher-half-qtetc").getData();
    }

    @Override
    public void openDebitAccount(EtcBillAddCarBean notifyRequest) throws Exception {
        if (!CardHandleClient.EtcChannel.GUI_ZHOU.getNetNo().equals(netNo)) {
            throw new Exception("卡片不是黔通卡");
        }
        if (!isDebitCard(currCardNum)) {
            throw new Exception("请使用黔通记账卡片进行开卡:" + currCardNum);
        }
        // Only creditChannel "3" is accepted. This check runs before the try, so its exception
        // reaches the caller.
        if (!"3".equals(notifyRequest.creditChannel)) {
            throw new Exception("不是黔通记账开卡渠道channel:" + notifyRequest.creditChannel);
        }
        try {
            if ("1".equals(notifyRequest.writeStatus)) {
                OpenCardStatus firstOpen = queryOpenCardStatus(notifyRequest);
                writeOpenCardCommands(firstOpen.command, currCardNum, firstOpen.cosRecordId, "1");
                // Re-reads and uploads the card, refreshing currCardNum, so the checks and the
                // binding below use the data just written.
                UserCard userCard = ReadUserCard(true);
                checkPlateWritten(userCard, notifyRequest.vanNumber);
                checkCardOwnerWritten(userCard, notifyRequest.creditApplicantName);

                bindVanToCard(currCardNum, notifyRequest.vanNumber, notifyRequest.vanPlateColor, firstOpen.cosRecordId);

                OpenCardStatus openStatus = queryOpenCardState(currCardNum);
                writeOpenCardCommands(openStatus.command, currCardNum, openStatus.cosRecordId, "4");
                finishOpenCard(currCardNum);

            } else if ("2".equals(notifyRequest.writeStatus)) {
                if (TextUtils.isEmpty(notifyRequest.etcCard)) {
                    throw new Exception("黔通记账开卡,卡签卡号为空:" + notifyRequest.writeStatus);
                } else {
                    if (!currCardNum.equals(notifyRequest.etcCard)) {
                        throw new Exception("黔通记账开卡,请使用卡签卡号(" + notifyRequest.etcCard + "");
                    }
                    OpenCardStatus openStatus = queryOpenCardState(currCardNum);
                    writeOpenCardCommands(openStatus.command, currCardNum, openStatus.cosRecordId, "4");
                    finishOpenCard(currCardNum);
                }
            } else {
                throw new Exception("" + notifyRequest.writeStatus);
            }

            // With a callback set, the card is read again and the plate checked before onCardRead
            // is called.
            if (callback != null) {
                UserCard userCard = ReadUserCard(true);
                checkPlateWritten(userCard, notifyRequest.vanNumber);
                callback.onCardRead(userCard);
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onResponse(e.toString());
            }
            e.printStackTrace();
        }

    }

    private OpenCardStatus queryOpenCardStatus(EtcBillAddCarBean rxMsg) throws Exception {
        // Builds the first open-card request from the current card number and the plate number and
        // colour.
        HashMap<String, Object> rxDatas = new HashMap<String, Object>();
        rxDatas.put("cardNo", currCardNum);
        rxDatas.put("licenseTag", rxMsg.vanNumber);
        rxDatas.put("licenseColor", rxMsg.vanPlateColor);
        OpenCardCipherQtFirstTask openCardCipherQtFirstTask = new OpenCardCipherQtFirstTask(null);
        return (OpenCardStatus) syncExecuteTask(openCardCipherQtFirstTask, rxDatas, "").getData();
    }

    private void writeOpenCardCommands(String command, String cardNo, String cosRecordId, String cosType) throws Exception {
        // Runs the first command set with the strict runner, then exchanges command and response
        // with the server until orderStatus is 2. Rounds are counted from 1 while below
        // getOpenLoopTime, so a limit of 5 allows four requests, and a limit of 1 or less throws
        // without any request. A null status throws.
        int commandTime = UnlockConfig.getOpenLoopTime();
        int i = 1;
        OpenCardStatus status;
        boolean failed = true;
        String cosResponse = "";
        String nextCommand = "";
        cosResponse = runApduCommandsStrict(command, "(记账卡开卡)open-card-cipher-qt-first-:");
        nextCommand = command;
        while (i < commandTime) {
            status = sendOpenCardCommand(nextCommand, cosResponse, cardNo, cosRecordId, cosType);
            if (status != null) {
                nextCommand = status.command;
                // Cleared so that a completed round does not resend the previous response.
                cosResponse = "";
                if (status.orderStatus == 2) {
                    failed = false;
                    break;
                } else {
                    cosResponse = runApduCommandsStrict(nextCommand, "(记账卡开卡)open-card-cipher-qt-request-cmd:");
                }
            } else {
                throw new Exception("");
            }
            i++;
        }
        if (failed) {
            throw new Exception("(记账卡开卡)写卡指令次数超过" + commandTime);
        }
    }

    private OpenCardStatus sendOpenCardCommand(String command, String cosResponse, String cardNo, String cosRecordId, String cosType) throws Exception {
        // Bundles the command just run and its card response with the record id and cosType ("1"
        // for the first write, "4" for the bind-state write).
        HashMap<String, Object> cacheData = new HashMap<String, Object>();
        cacheData.put("cardId", cardNo);
        cacheData.put("command", command);
        cacheData.put("response", cosResponse);
        cacheData.put("cosRecordId", cosRecordId);
        cacheData.put("cosType", cosType);
        OpenCardCipherQtRequestCmdTask openCardCipherQtRequestCmdTask = new OpenCardCipherQtRequestCmdTask(null);
        return (OpenCardStatus) syncExecuteTask(openCardCipherQtRequestCmdTask, cacheData, "").getData();
    }

    private void bindVanToCard(String cardId, String vanNumber, String vanPlateColor, String cosRecordId) throws Exception {
        // Only exceptions from syncExecuteTask matter here. The task's result is not examined.
        HashMap<String, Object> rxDatas = new HashMap<String, Object>();
        rxDatas.put("cardId", cardId);
        rxDatas.put("vanNumber", vanNumber);
        rxDatas.put("vanColor", vanPlateColor);
        rxDatas.put("cosRecordId", cosRecordId);
        OpenCardConfirmTask openCardConfirmTask = new OpenCardConfirmTask(null);
        syncExecuteTask(openCardConfirmTask, rxDatas, "");

    }

    private OpenCardStatus queryOpenCardState(String cardId) throws Exception {
        // Fetches the bind-state command set and record id that openDebitAccount writes with
        // cosType "4".
        HashMap<String, Object> rxDatas = new HashMap<String, Object>();
        rxDatas.put("cardId", cardId);
        CardObuBindTask cardObuBindTask = new CardObuBindTask(null);
        return (OpenCardStatus) syncExecuteTask(cardObuBindTask, rxDatas, "").getData();
    }

    private void finishOpenCard(String cardId) throws Exception {
        // Final notification of the open-card sequence. The result is not examined.
        HashMap<String, Object> rxDatas2 = new HashMap<String, Object>();
        rxDatas2.put("cardId", cardId);
        CardObuBindNotifyTask cardObuBindNotifyTask = new CardObuBindNotifyTask(null);
        syncExecuteTask(cardObuBindNotifyTask, rxDatas2, "");
    }

    private String runApduCommandsStrict(String commans, String stage) throws Exception {
        // Same joining rules as runApduCommands, but the controlling flag is
        // etc_5201_debit_command with default "true". Unexcused failures are raised as a plain
        // Exception carrying the stage and command, not through throwApduError.
        if (TextUtils.isEmpty(commans)) {
            return "";
        }
        String resp = "";
        String[] cmdArray = commans.split(",");
        for (int i = 0; i < cmdArray.length; i++) {
            try {
                byte[] cmdResp = reader.apdu(cmdArray[i]);
                resp += SimpleUtils.bytes2hex(cmdResp) + "9000";
            } catch (Exception e) {
                if (e.getMessage().equalsIgnoreCase("") || cmdArray[i].startsWith("0020")) {
                    resp += e.getMessage();
                } else {
                    if ("true".equals(ConfigManager.getValue("etc_5201_debit_command", "true"))) {
                        throw new Exception(e.getMessage() + "" + stage + cmdArray[i] + ")");
                    } else {
                        resp += e.getMessage();
                    }
                }
            }
            if (i != cmdArray.length - 1) {
                resp += ",";
            }
        }
        if (!TextUtils.isEmpty(resp)) {
            resp = resp.toUpperCase();
        }
        return resp;
    }
}
