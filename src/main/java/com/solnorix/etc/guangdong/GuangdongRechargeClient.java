/*
 * Tops up a Guangdong-channel ETC card through a connected reader, using card APDUs, on-device
 * security commands and a chain of synchronous HTTP tasks. sendCommand is the entry point. On a
 * background thread it reads the card, which fills the card number, network number, balance,
 * version and PIN inputs kept in fields, and then calls Load. Load picks a flow by reader type.
 * The JinYiObuReader flow authenticates the device in three steps and passes server instructions
 * through SecureUtils. The JinYNewObuReader flow authenticates with setDeviceAuthCert_1 and _2,
 * loops over init requests, checks the PIN and sends server commands to the reader's COS channel.
 * HTTP calls go through a wrapper that turns a non-OK or missing result into an exception; the
 * new-flow auth call has its own copy of that wrapper.
 */
package com.solnorix.etc.guangdong;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.lannovio.android_gvbledevicesdk.manage.bean.ResultInfo;
import com.lannovio.ble.sdk.ble.protocol.gd.AuthApi;
import com.elvelin.gz.hcb.CardReaderDevice;
import com.elvelin.gz.hcb.HcbClient;
import com.elvelin.gz.hcb.UserCard;
import com.synevik.util.BytesBuffer;
import com.synevik.util.SimpleUtils;
import com.solnorix.analytics.Analytics;
import com.solnorix.async.AsyncTaskUtils;
import com.solnorix.etc.config.ConfigManager;
import com.solnorix.etc.constanct.DateFormats;
import com.solnorix.etc.guangdong.bean.AuthResult;
import com.solnorix.etc.guangdong.bean.ChargeBill;
import com.solnorix.etc.guangdong.bean.ChargeLimit;
import com.solnorix.etc.guangdong.bean.GdLoadAuthInfo;
import com.solnorix.etc.guangdong.bean.ResponseInstruction;
import com.solnorix.etc.guangdong.bean.StepOne;
import com.solnorix.etc.guangdong.bean.StepThree;
import com.solnorix.etc.guangdong.bean.StepTwo;
import com.solnorix.etc.guangdong.bean.UploadCheckResult;
import com.solnorix.etc.guangdong.task.ChargeBillTask;
import com.solnorix.etc.guangdong.task.ChargeLimitTask;
import com.solnorix.etc.guangdong.task.CheckInsTask;
import com.solnorix.etc.guangdong.task.CipherTask;
import com.solnorix.etc.guangdong.task.ConfirmTask;
import com.solnorix.etc.guangdong.task.Get15Task;
import com.solnorix.etc.guangdong.task.GdLoadAuthTask;
import com.solnorix.etc.guangdong.task.InitTask;
import com.solnorix.etc.guangdong.task.StepOneTask;
import com.solnorix.etc.guangdong.task.StepThreeTask;
import com.solnorix.etc.guangdong.task.StepTwoTask;
import com.solnorix.etc.guangdong.task.UploadTask;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.http.task.TaskResult;
import com.solnorix.etc.shanxi.CardInfoParser;
import com.solnorix.etc.utils.ByteLogUtils;
import com.solnorix.etc.utils.ReportErrorEnum;
import com.solnorix.etc.utils.SecureUtils;
import com.solnorix.etc.card.CardHandleClient;
import com.solnorix.etc.card.CardReadCallback;
import com.solnorix.etc.card.TerminalIdHelper;
import com.solnorix.etcobureader.reader.HcbFile0018;
import com.solnorix.etcobureader.reader.JinYNewObuReader;
import com.solnorix.etcobureader.reader.JinYiObuReader;
import com.solnorix.etcobureader.reader.JuLiObuReader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Card-handling client for the Guangdong channel. Failures in the top-up flows are either thrown
 * or passed to the inherited throwApduError, and sendCommand hands any exception that reaches it
 * to the callback's onReadError.
 */
public class GuangdongRechargeClient extends CardHandleClient {
    public static final String TAG = GuangdongRechargeClient.class.getSimpleName();

    /**
     * Handle of the background task that initReader starts to run init.
     */
    private AsyncTask<Void, Void, Void> asyncTask;
    /**
     * Receives the result or error from sendCommand. release sets it to null, so sendCommand
     * checks it again right before each use.
     */
    private CardReadCallback listener;
    private byte cardVersion = 0x10; // 粤通卡版本，根据返回的0015文件判断Card Version
    /**
     * Hex network number from file 0015, set by ReadUserCard. Load and loadGmCard compare it with
     * the channel's network number, so a card must be read before a load can start.
     */
    private String cardNetNo; // 判断卡的类型
    private String cardNumberSuffix = ""; // 卡号后段，计算PIN使用
    private String pinSeed = ""; // PIN 的种子，计算PIN使用
    /**
     * Key added with the value "true" to the auth, limit, init, cipher, upload and confirm
     * requests of the JinYNewObuReader flow. Requests of the JinYiObuReader flow never carry it.
     */
    private final String gmFlagKey = "isGM";
    /**
     * Balance from the last ReadUserCard, taken from the 4-byte answer to 805C000204 as a
     * network-order integer. The new-flow init and cipher requests send this cached value, while
     * the limit and bill requests read the card again.
     */
    private int balance;

    // 计费前置接口code
    private final String codeSuccess = "00"; // 成功
    /**
     * Response codes are tested with the constant on the left of equals. A null code from the
     * server therefore matches none of them and falls into the final else of each chain.
     */
    private final String codeRetry = "01"; // 需再次发起请求
    private final String codeUnbound = "41"; // 未绑定账户
    private final String codeBillNo = "51"; // 返回已有账单号
    private final String codeAuth = "61"; // 需进行设备认证
    private final String codeLocked = "70"; // 卡已锁定
    /**
     * 73 has no label of its own. In the JinYiObuReader flow Load treats it like 00. In
     * runGmCharge it is grouped with 61 when building the next init request, and with 51 and 61
     * when handling an init answer.
     */
    private final String codeReload = "73";

    /**
     * Reader setup runs in the background, so the constructor returns before init has set
     * terminalId, netNodeId and reader.
     */
    public GuangdongRechargeClient(Context context) throws Exception {
        super(context);
        initReader(context);
    }

    @Override
    protected void initReader(Context context) throws Exception {
        // The terminal and node ids are looked up inside the runnable, and init runs there too. An
        // exception from init is only printed.
        asyncTask = AsyncTaskUtils.executeRunnableAsync(new Runnable() {
            @Override
            public void run() {
                String terminalId = TerminalIdHelper.getTerminalId(getChannel());
                String netNodeId = TerminalIdHelper.getNetNodeId();

                try {
                    // host, port, timeout, trace, reader and pubKey are inherited fields passed
                    // back into init. Of these, init stores only reader, terminalId and netNodeId.
                    init(host, port, terminalId, netNodeId, timeout, trace, reader, pubKey);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void setCallback(CardReadCallback listener) {
        this.listener = listener;
    }

    @Override
    public void release() {
        this.listener = null;
    }

    @Override
    public void sendCommand(final int money, final String orderNo) throws Exception {
        // The whole top-up runs as a new background task, so exceptions never reach the caller of
        // sendCommand; they reach the callback's onReadError instead.
        AsyncTaskUtils.executeRunnableAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    // ReadUserCard(true) must run before Load, because Load depends on the
                    // cardNetNo, currCardNum, balance, version and PIN fields that it fills.
                    readCardNumber();
                    ReadUserCard(true); // 读取卡片信息

                    // Load returns null on every path. Failures arrive only through onReadError.
                    Map<String, String> map = Load(money, orderNo);
                    // Checked here, right before use, because release may clear the listener while
                    // the load is running.
                    if (listener != null) {
                        listener.onMapResponse(map);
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

    @Override
    protected EtcChannel getChannel() {
        return EtcChannel.GUANG_DONG;
    }

    @Override
    public void init(String host, int port, String terminalId, String netNodeId, int timeout, int trace, CardReaderDevice reader,
            String pubKey) throws Exception {
        // Registers the three file ids in the inherited fileMap, each mapped to itself. Repeated
        // init calls overwrite the same entries.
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
        // The card is opened first only for JuLiObuReader; other reader types are used as they
        // are.
        if (reader instanceof JuLiObuReader) {
            reader.OpenCard();
        }

        // ISO 7816 SELECT of 3F00 and a READ BINARY come before SELECT of DF 1001. The later reads
        // of 0015, the record and the balance address the DF that is selected at that moment, so
        // this order must be kept.
        reader.apdu("00A40000023F00");

        byte[] f0096 = reader.apdu("00B0960000");

        reader.apdu("00A40000021001");
        byte[] f0015 = reader.apdu("00B0950000");
        // Files 0016 and 0019 are not read. UserCard gets zero-filled arrays of 70 and 12 bytes
        // for them.
        byte[] f0016 = new byte[(byte) 0x46];
        byte[] f0019 = new byte[(byte) 0x0C];
        byte[] f0018 = reader.apdu("00B201CC00");
        byte[] env = reader.apdu("805C000204");

        CardInfoParser cardInfoParser = new CardInfoParser(f0015);

        // The card number is the hex network number followed by the card serial. Example: network
        // bytes 0x12 0x34 with serial "5678" give "12345678".
        this.currCardNum = SimpleUtils.bytes2hex(cardInfoParser.getNetNoBytes()) + cardInfoParser.getCardSerial();
        this.cardNetNo = SimpleUtils.bytes2hex(cardInfoParser.getNetNoBytes());
        balance = SimpleUtils.ntohl(env);
        cardVersion = cardInfoParser.getVersion();

        // Byte 24 of 0015 becomes the two-hex-character PIN seed, but only when the file is longer
        // than 25 bytes. Otherwise pinSeed keeps its earlier value, which is empty on a new
        // client.
        if (f0015.length > 25) { // 卡文件的长度
            pinSeed = SimpleUtils.bytes2hex(new BytesBuffer(f0015).getValueN(24, 1));
        }
        cardNumberSuffix = cardInfoParser.getCardSerial();

        // The balance is converted again from env for UserCard, so it matches the balance field.
        return new UserCard(f0015, f0096, f0016, f0019, f0018, SimpleUtils.ntohl(env));
    }

    /**
     * Runs the same APDU sequence as ReadUserCard() and sets the same fields. isUseDefault is
     * never consulted, so both overloads behave the same.
     */
    @Override
    public UserCard ReadUserCard(boolean isUseDefault) throws Exception {
        if (reader instanceof JuLiObuReader) {
            reader.OpenCard();
        }

        reader.apdu("00A40000023F00");

        byte[] f0096 = reader.apdu("00B0960000");

        reader.apdu("00A40000021001");
        byte[] f0015 = reader.apdu("00B0950000");
        byte[] f0016 = new byte[(byte) 0x46];
        byte[] f0019 = new byte[(byte) 0x0C];
        byte[] f0018 = reader.apdu("00B201CC00");
        byte[] env = reader.apdu("805C000204");

        CardInfoParser cardInfoParser = new CardInfoParser(f0015);

        this.currCardNum = SimpleUtils.bytes2hex(cardInfoParser.getNetNoBytes()) + cardInfoParser.getCardSerial();
        this.cardNetNo = SimpleUtils.bytes2hex(cardInfoParser.getNetNoBytes());
        balance = SimpleUtils.ntohl(env);
        cardVersion = cardInfoParser.getVersion();

        if (f0015.length > 25) { // 卡文件的长度
            pinSeed = SimpleUtils.bytes2hex(new BytesBuffer(f0015).getValueN(24, 1));
        }
        cardNumberSuffix = cardInfoParser.getCardSerial();

        return new UserCard(f0015, f0096, f0016, f0019, f0018, SimpleUtils.ntohl(env));
    }

    @Override
    public void processData(byte[] f0015Data) throws Exception {
        CardInfoParser cardInfoParser = new CardInfoParser(f0015Data);
        try {
            // Start and expiry dates are parsed with the shared compactDateFormat. Their gap in
            // whole days is the millisecond difference divided by 86,400,000.
            Date effectiveDate = DateFormats.compactDateFormat.get().parse(cardInfoParser.getStartDate());
            Date expireDate = DateFormats.compactDateFormat.get().parse(cardInfoParser.getExpireDate());
            long deltaDate = (expireDate.getTime() - effectiveDate.getTime()) / (1000 * 60 * 60 * 24);

            // 有效期超过十年时，将失效日期改为起始日期后十年
            if (deltaDate > 3652) {
                // Example: a start of 2015-03-01 and an expiry of 2030-03-01 are 5479 days apart,
                // which is above 3652. The expiry becomes 2015-03-01 plus ten years, 2025-03-01,
                // minus one day, which is 2025-02-28.
                Calendar rightNow = Calendar.getInstance();
                rightNow.setTime(effectiveDate);
                int offsetYears = 10;
                rightNow.set(Calendar.YEAR, rightNow.get(Calendar.YEAR) + offsetYears);
                rightNow.add(Calendar.DATE, -1);
                cardInfoParser.setExpireDate(DateFormats.compactDateFormat.get().format(rightNow.getTime()));
                UpdateCardFile("0015", cardInfoParser.toBytes());
            }
        } catch (Exception e) {
            // A parse or update failure inside this block is printed and swallowed. Only the
            // CardInfoParser constructor above can make processData throw.
            e.printStackTrace();
        }
    }

    @Override
    public byte[] ReadRecord(int recordNO) throws Exception {
        // The result is built from an empty BytesBuffer; no APDU is sent for any record number.
        BytesBuffer buffer = new BytesBuffer();
        return buffer.getValue();
    }

    @Override
    public Map<String, String> Load(final int money, final String orderNo) throws Exception {
        // cardNetNo is set only by reading the card. Load therefore throws here when no card has
        // been read or the card belongs to another network.
        if (!EtcChannel.GUANG_DONG.getNetNo().equals(cardNetNo)) {
            throw new Exception("卡片不是粤通卡");
        }

        // JinYNewObuReader is tested before JinYiObuReader, so a reader that matches both takes
        // the new flow. Any other reader type is rejected by the last else.
        if (reader instanceof JinYNewObuReader) { // 新国密
            return loadGmCard(money, orderNo);
        } else if (reader instanceof JinYiObuReader) { // 老国密
            if (!((JinYiObuReader) reader).isYueTongDevice()) {
                throw new Exception("连接设备不是粤通卡专用充值宝，不能进行粤通卡充值");
            }

            // The charge-limit endpoint decides how to go on. A response with no body ends the
            // load here without raising any error.
            ChargeLimit limitBean = detectChannel();
            if (limitBean == null) {
                return null;
            }
            // 00 and 73 both start a new bill through chargeNormal. 51 resumes the server's
            // existing bill, limitBean.billno. 61 first authenticates the device and then finishes
            // that bill.
            if (codeSuccess.equals(limitBean.code)) { // 正常充值流程
                chargeNormal(money, orderNo);
                return null;
            }

            if (codeUnbound.equals(limitBean.code)) { // 未绑定账户
                throwApduError(ReportErrorEnum.ERR_HTTP.prefix, "该卡未绑定账户，请联系客服（code:" + codeUnbound + "）!");
            } else if (codeBillNo.equals(limitBean.code)) { // 按已有账单继续流程
                loadWhenCode51(limitBean.billno, orderNo);
            } else if (codeAuth.equals(limitBean.code)) { // 充值宝认证
                AuthResult authResult = authenticateDevice();
                if (authResult.isAuthPass) {
                    loadAfterAuth(limitBean.billno, authResult, orderNo);
                } else {
                    throwApduError(ReportErrorEnum.ERR_APDU.prefix, "充值宝认证未通过");
                }
            } else if (codeLocked.equals(limitBean.code)) { // 卡已锁定
                throwApduError(ReportErrorEnum.ERR_HTTP.prefix,
                               "该卡在系统中已锁定，请联系客服！(code:" + codeLocked + ")");
            } else if (codeReload.equals(limitBean.code)) {
                chargeNormal(money, orderNo); // 按正常流程走
            } else {
                throwApduError(ReportErrorEnum.ERR_HTTP.prefix,
                               "该卡充值存在异常，请联系客服！(code:" + limitBean.code + ")");
            }
        } else {
            throw new Exception("连接设备不是粤通卡专用充值宝，不能进行粤通卡充值");
        }

        return null;
    }

    /**
     * Resumes an existing bill. It authenticates, fetches instructions, exchanges them through
     * CheckIns and then uploads the result. The upload code decides the next step. A failed
     * authentication or an empty get15 body ends the method without an error of its own.
     */
    private void loadWhenCode51(String billno, String orderNo) throws Exception {
        AuthResult authResult = authenticateDevice(); // 认证

        if (!authResult.isAuthPass) { // 认证未通过
            return;
        }

        ResponseInstruction responseInstruction = fetchInstruction(authResult);
        if (responseInstruction != null) {
            // Each server instruction string is hex. It is decoded to bytes and passed to
            // SecureUtils.encrypt with true, and the string that comes back is what the next
            // request carries. The CheckIns answer goes through the same conversion before the
            // upload.
            String instruction = SecureUtils.encrypt(true, ByteLogUtils.decodeHex(responseInstruction.instructions));
            String instructionResp = SecureUtils.encrypt(true, ByteLogUtils.decodeHex(fetchInitInstruction(authResult.sessionId, billno, instruction).instructions));
            if (!TextUtils.isEmpty(instructionResp)) {
                UploadCheckResult result = uploadCheck(authResult.sessionId, billno, instructionResp, orderNo);
                if (result != null) {
                    String code = result.code;
                    // Upload code 61 finishes the same bill through loadAfterAuth. 01 runs this
                    // whole method again, including a new device authentication. 00 ends the load.
                    if (codeAuth.equals(code)) {
                        loadAfterAuth(billno, authResult, orderNo);
                    } else if (codeRetry.equals(code)) {
                        loadWhenCode51(billno, orderNo);
                    } else if (codeSuccess.equals(code)) {
                        return;
                    } else { // 计费失败
                        throwApduError(ReportErrorEnum.ERR_HTTP.prefix,
                                       "粵通(loadFor51)gdetc-upload返回异常(code:" + result.code + ")");
                    }
                }
            } else {
                throwApduError(ReportErrorEnum.ERR_APDU.prefix,
                               "粵通(loadFor51)gdetc-upload)指令失败(圈存执行失败)");
            }
        }
    }

    /**
     * Finishes a bill after device authentication succeeds, in this order: get15, then init with
     * loadtype 2 and rechargeplatform 3, then cipher, then confirm. Each server answer goes
     * through SecureUtils before the next request. A null get15 conversion or a missing init body
     * ends the method silently, whereas chargeNormal reports both.
     */
    private void loadAfterAuth(String billno, AuthResult authResult, String orderNo) throws Exception {
        // 调用 get15 指令接口
        ResponseInstruction responseInstruction = fetchInstruction(authResult);
        String instruction = SecureUtils.encrypt(true, ByteLogUtils.decodeHex(responseInstruction.instructions));

        if (instruction == null) {
            return;
        }

        // 调用init指令接口
        Map<String, Object> initParams = new HashMap<String, Object>();
        initParams.put("sessionId", authResult.sessionId);
        initParams.put("billno", billno);
        initParams.put("loadtype", 2);
        initParams.put("rechargeplatform", 3);
        initParams.put("instructionResps", instruction);
        ResponseInstruction initResp = (ResponseInstruction) executeTask(new InitTask(null), initParams).getData();

        // executeTask has already thrown on any non-OK status, so only a missing body is left to
        // check here.
        if (initResp == null) {
            return;
        }

        // 调用充值宝的cipher指令
        String cipherResp =
                SecureUtils.encrypt(true, ByteLogUtils.decodeHex(initResp.instructions));
        Map<String, Object> cipherParams = new HashMap<String, Object>();
        cipherParams.put("sessionId", authResult.sessionId);
        cipherParams.put("billno", billno);
        cipherParams.put("instructionResps", cipherResp);

        ResponseInstruction cipherInstruction = (ResponseInstruction) executeTask(new CipherTask(null), cipherParams).getData();

        // The converted cipher answer is what confirm receives. If it is empty, the cipher step's
        // code is reported instead and confirm is never called.
        String instructionResps =
                SecureUtils.encrypt(true, ByteLogUtils.decodeHex(cipherInstruction.instructions)); // 拼接好的指令
        if (!TextUtils.isEmpty(instructionResps)) {
            ResponseInstruction checkResult = confirmUpload(authResult.sessionId, billno, instructionResps, orderNo);
            if (!codeSuccess.equals(checkResult.code)) {
                throwApduError(ReportErrorEnum.ERR_HTTP.prefix,
                               "粵通(toload)gdetc-confirm返回异常(code:" + checkResult.code + ")");
            }
        } else {
            throwApduError(ReportErrorEnum.ERR_APDU.prefix,
                           "粵通(toload)gdetc-cipher指令失败(圈存执行失败code:" + cipherInstruction.code + ")");
        }
    }

    /**
     * Sends the converted instructions, with the session, bill and order numbers, to ConfirmTask.
     * Network failures come back as Apply4LoadException from executeTask.
     */
    private ResponseInstruction confirmUpload(String sessionId, String billno, String instruction, String orderNo)
            throws HcbClient.Apply4LoadException {
        Map<String, Object> uploadParams = new HashMap<String, Object>();
        uploadParams.put("sessionId", sessionId);
        uploadParams.put("billno", billno);
        uploadParams.put("orderNo", orderNo);
        uploadParams.put("instructionResps", instruction);
        TaskResult<ResponseInstruction> taskResult = executeTask(new ConfirmTask(null), uploadParams);
        return taskResult.getData();
    }

    /**
     * Sends the same request shape as confirmUpload, but to UploadTask. Its result carries the
     * code that loadWhenCode51 branches on.
     */
    private UploadCheckResult uploadCheck(String sessionId, String billno, String instruction, String orderNo)
            throws HcbClient.Apply4LoadException {
        Map<String, Object> uploadParams = new HashMap<String, Object>();
        uploadParams.put("sessionId", sessionId);
        uploadParams.put("billno", billno);
        uploadParams.put("orderNo", orderNo);
        uploadParams.put("instructionResps", instruction);

        TaskResult<UploadCheckResult> taskResult = executeTask(new UploadTask(null), uploadParams);
        return taskResult.getData();
    }

    /**
     * Asks get15 for the first batch of instructions for the authenticated session. Only sessionId
     * is sent.
     */
    private ResponseInstruction fetchInstruction(AuthResult authResult) throws HcbClient.Apply4LoadException {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sessionId", authResult.sessionId);
        TaskResult<ResponseInstruction> taskResult = executeTask(new Get15Task(null), params);
        return taskResult.getData();
    }

    /**
     * Sends the converted get15 output to CheckIns together with the bill number. The answer's
     * instructions feed the upload in loadWhenCode51.
     */
    private ResponseInstruction fetchInitInstruction(String sessionId, String billno, String instruction)
            throws HcbClient.Apply4LoadException {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sessionId", sessionId);
        params.put("billno", billno);
        params.put("instructionResps", instruction);
        TaskResult<ResponseInstruction> taskResult = executeTask(new CheckInsTask(null), params);
        return taskResult.getData();
    }

    /**
     * Starts a new bill. The bill request carries the card number, a freshly read balance, the
     * amount, the order number and the JinYiObuReader serial. Load calls this method only when the
     * reader is a JinYiObuReader, so the cast holds.
     */
    private void chargeNormal(int money, String orderNo) throws Exception {
        // 调用 bill 接口
        Map<String, Object> billParams = new HashMap<String, Object>();
        billParams.put("cardNo", currCardNum);
        // ReadUserCard() reads the card again here, which also refreshes every card field.
        billParams.put("balance", ReadUserCard().getBalance());
        billParams.put("money", money);
        billParams.put("orderNo", orderNo);
        billParams.put("deviceno",
                       ((JinYiObuReader) getReader()).getSnNumber());
        ChargeBill chargeBill = (ChargeBill) executeTask(new ChargeBillTask(null), billParams).getData();
        String disCode = chargeBill.code;
        // Only bill code 00 goes on. Any other code is passed through describeCode, which adds a
        // hint for 45 and 76.
        if (codeSuccess.equals(disCode)) { // 可以按正常流程走，继续初始化充值宝
            // The session from this authentication is paired with the new bill number in the init,
            // cipher and confirm requests below.
            AuthResult authResult = authenticateDevice();
            if (authResult.isAuthPass) {
                ResponseInstruction responseInstruction = fetchInstruction(authResult);
                String instruction =
                        SecureUtils.encrypt(true, ByteLogUtils.decodeHex(responseInstruction.instructions));
                if (instruction == null) {
                    throwApduError(ReportErrorEnum.ERR_APDU.prefix,
                                   "粵通(normal)gdetc-get15指令失败:(" + responseInstruction.code + ")");
                    return;
                }

                // 调用init指令接口
                Map<String, Object> initParams = new HashMap<String, Object>();
                initParams.put("sessionId", authResult.sessionId);
                initParams.put("billno", chargeBill.billno);
                // loadtype 2 and rechargeplatform 3 are the same fixed values that loadAfterAuth
                // and runGmCharge send.
                initParams.put("loadtype", 2);
                initParams.put("rechargeplatform", 3);
                initParams.put("instructionResps", instruction);
                ResponseInstruction initResp = (ResponseInstruction) executeTask(new InitTask(null), initParams).getData();

                if (initResp == null) {
                    throwApduError(ReportErrorEnum.ERR_HTTP.prefix, "粵通(normal)gdetc-init返回为空");
                    return;
                }

                // 调用充值宝的cipher指令
                String cipherResp =
                        SecureUtils.encrypt(true, ByteLogUtils.decodeHex(initResp.instructions));
                Map<String, Object> cipherParams = new HashMap<String, Object>();
                cipherParams.put("sessionId", authResult.sessionId);
                cipherParams.put("billno", chargeBill.billno);
                cipherParams.put("instructionResps", cipherResp);

                ResponseInstruction cipherInstruction =
                        (ResponseInstruction) executeTask(new CipherTask(null), cipherParams).getData();

                String instructionResps =
                        SecureUtils.encrypt(true,
                                            ByteLogUtils.decodeHex(cipherInstruction.instructions)); // 拼接好的指令

                if (!TextUtils.isEmpty(instructionResps)) {
                    ResponseInstruction checkResult =
                            confirmUpload(authResult.sessionId, chargeBill.billno, instructionResps, orderNo);
                    if (!codeSuccess.equals(checkResult.code)) {
                        throwApduError(ReportErrorEnum.ERR_HTTP.prefix,
                                       "粵通(normal)gdetc-confirm返回异常(code:" + checkResult.code + ")");
                    }
                } else {
                    throwApduError(ReportErrorEnum.ERR_APDU.prefix,
                                   "粵通(normal)gdetc-cipher指令失败(code:" + cipherInstruction.code);
                }
            } else {
                throwApduError(ReportErrorEnum.ERR_APDU.prefix, "粵通(normal)设备认证失败");
            }
        } else {
            throwApduError(ReportErrorEnum.ERR_HTTP.prefix,
                           "粵通(normal)gdetc-get-bill返回异常(code:" + describeCode(disCode) + ")");
        }
    }

    /**
     * Queries the charge-limit endpoint with the card number and a balance read from the card at
     * this moment. The code it returns drives the branches in Load.
     */
    private ChargeLimit detectChannel() throws Exception {
        Map<String, Object> limitParams = new HashMap<String, Object>();
        limitParams.put("cardNo", currCardNum);
        limitParams.put("balance", ReadUserCard().getBalance());
        return (ChargeLimit) executeTask(new ChargeLimitTask(null), limitParams).getData();
    }

    /**
     * Runs an HttpTask synchronously on the current thread and returns its result only when the
     * status is OK. Any other status throws Apply4LoadException, whose message holds the task's
     * class name and the describeResult text. A missing result is described by the ordinal of
     * UNKNOWN_ERROR. An OK result can still carry a null body, which several callers check.
     */
    private TaskResult executeTask(HttpTask task, Map<String, Object> params) throws
            HcbClient.Apply4LoadException {
        task.syncExecute(new RequestParams(params));
        TaskResult taskResult = task.getSyncResult();

        // isErr starts as true, so every path except status OK counts as a failure.
        boolean isErr = true;
        String errDesc = "";
        if (taskResult != null) {
            switch (taskResult.getStatus()) {
                case OK:
                    isErr = false;
                    break;
                default:
                    errDesc = describeResult(taskResult);
                    break;
            }
        } else {
            errDesc = "错误code:" + String.valueOf(TaskResult.Status.UNKNOWN_ERROR.ordinal());
        }
        if (isErr) {
            throw new HcbClient.Apply4LoadException("网络请求错误(" + task.getClass().getSimpleName() +
                                                    errDesc + ")", new Throwable(errDesc));
        }
        return taskResult;
    }

    /**
     * Mutual authentication in three HTTP steps around AuthApi calls. auth_C0 starts it. Step one
     * exchanges random values and the server certificate for auth_C1. Step two sends the device's
     * E1, S1 and certificate and checks the server HMAC with auth_C2. Step three sends the
     * device's F2 HMAC. The sessionId from step one is returned when every step passes. A reader
     * that is not a JinYiObuReader gets a failed result without any report.
     */
    private AuthResult authenticateDevice() throws Exception {
        CardReaderDevice reader = getReader();
        if (reader instanceof JinYiObuReader) {
            if (!((JinYiObuReader) reader).isYueTongDevice()) {
                failUnlessShown("连接设备不是粤通卡专用充值宝，不能进行粤通卡充值");
                return new AuthResult(false, "");
            }
        } else {
            return new AuthResult(false, "");
        }

        boolean result = AuthApi.auth_C0().getCode() == 0;
        if (!result) {
            throwApduError(ReportErrorEnum.ERR_APDU.prefix, "粵通(authDev)auth_C0失败,请重试)");
            return new AuthResult(false, "");
        }

        // 步骤一：
        HashMap<String, Object> params1 = new HashMap<String, Object>();
        // random1 comes from the device after auth_C0. algorithmId is fixed at "01", the same
        // value auth_C1 receives as its first argument.
        String random1 = AuthApi.getRnd1();
        params1.put("random1", random1);
        String algorithmId = "01";
        params1.put("algorithmId", algorithmId);
        StepOne stepOne = requestStepOne(params1);

        String.format(" step one params %s", params1);

        if (stepOne == null) {
            throwApduError(ReportErrorEnum.ERR_HTTP.prefix, "粵通(authDev)gdetc-step1返回为空)");
            return new AuthResult(false, "");
        }

        // The first two characters of the server certificate are dropped before auth_C1. A
        // certificate shorter than two characters makes substring throw.
        String serverCertificate = stepOne.serverCertificate.substring(2);
        String random2 = stepOne.random2;
        boolean result1 = AuthApi.auth_C1((byte) 0x01, serverCertificate, random2).getCode() == 0;

        String.format(" step one return %s", stepOne);
        String.format(" step one AuthApi.auth_C1()  " + result1);

        if (!result1) {
            throwApduError(ReportErrorEnum.ERR_APDU.prefix,
                           "粵通(authDev)gdetc-step1指令失败(code:" + stepOne.code);
            return new AuthResult(false, "");
        }

        String e1 = AuthApi.getE1();
        String s1 = AuthApi.getS1();
        String devCert = AuthApi.getDevCert();

        // 步骤二：
        HashMap<String, Object> params2 = new HashMap<String, Object>();
        params2.put("sessionId", stepOne.sessionId);
        params2.put("clientCertificate", devCert);
        params2.put("masterkey", e1);
        params2.put("signRandom", s1);

        String.format(" step two params %s", params2);

        StepTwo stepTwo = requestStepTwo(params2);
        if (stepTwo == null) {
            throwApduError(ReportErrorEnum.ERR_HTTP.prefix, "粵通(authDev)gdetc-step2返回为空)");
            return new AuthResult(false, "");
        }

        String.format(" step two return %s", stepTwo);

        String serverHMAC = stepTwo.serverHMAC;
        boolean result2 = AuthApi.auth_C2(serverHMAC).getCode() == 0;
        String.format(" step two auth_C2()  " + result2);
        if (!result2) {
            throwApduError(ReportErrorEnum.ERR_APDU.prefix,
                           "粵通(authDev)gdetc-step2指令失败(code:" + stepTwo.code);
            return new AuthResult(false, "");
        }

        String clientHmac = AuthApi.getF2();
        // 步骤三：
        HashMap<String, Object> params3 = new HashMap<String, Object>();
        params3.put("sessionId", stepOne.sessionId);
        params3.put("clienthmac", clientHmac);

        String.format(" step three params %s", params3);

        StepThree stepThree = requestStepThree(params3);
        // Step three must return exactly "00". A missing body or any other code is reported, and
        // authentication fails.
        if (stepThree == null || !stepThree.code.equals("00")) {
            throwApduError(ReportErrorEnum.ERR_HTTP.prefix,
                           "粵通(authDev)gdetc-step3返回异常(code:" + (stepThree == null ? null : stepThree.code));
            return new AuthResult(false, "");
        }

        String.format(" step three return %s", stepThree);

        return new AuthResult(true, stepOne.sessionId);
    }

    /**
     * Typed wrapper over executeTask. The unchecked assignment relies on StepOneTask storing a
     * StepOne as its data.
     */
    private StepOne requestStepOne(HashMap<String, Object> params1) throws Exception {
        @SuppressWarnings("unchecked")
        TaskResult<StepOne> taskResult = executeTask(new StepOneTask(null), params1);

        return taskResult.getData();
    }

    /**
     * Same wrapper for step two. It relies on StepTwoTask storing a StepTwo.
     */
    private StepTwo requestStepTwo(HashMap<String, Object> params) throws Exception {
        @SuppressWarnings("unchecked")
        TaskResult<StepTwo> taskResult = executeTask(new StepTwoTask(null), params);

        return taskResult.getData();
    }

    /**
     * Same wrapper for step three. It relies on StepThreeTask storing a StepThree.
     */
    private StepThree requestStepThree(HashMap<String, Object> params) throws Exception {
        @SuppressWarnings("unchecked")
        TaskResult<StepThree> taskResult = executeTask(new StepThreeTask(null), params);

        return taskResult.getData();
    }

    /**
     * Throws with the given message unless the config key etc_4401_close_show_ex is the string
     * "true". A missing key defaults to "false", so by default it throws.
     */
    private void failUnlessShown(String message) throws Exception {
        if (!"true".equals(ConfigManager.getString("etc_4401_close_show_ex", "false"))) {
            throw new Exception(message);
        }
    }

    @Override
    public List<HcbFile0018> readCardHistoryList(int record_num) throws Exception {
        return new ArrayList<HcbFile0018>();
    }

    // ---------------- 新国密 ---------------------------

    private Map<String, String> loadGmCard(final int money, final String orderNo) throws Exception {
        // The new flow checks the card and reader, gets an auth code from the device for today's
        // date, and sends its parts to GdLoadAuthTask. It loads the returned keys into the device
        // with setDeviceAuthCert_2, then queries the charge limit and runs runGmCharge. These two
        // checks repeat Load's, so the method also rejects bad input when reached directly.
        if (!EtcChannel.GUANG_DONG.getNetNo().equals(this.cardNetNo)) {
            throw new Exception("卡片不是粤通卡");
        }

        if (!(this.reader instanceof JinYNewObuReader)) {
            throw new Exception("新国密请选择星途ETC粤通卡专用设备");
        }

        JinYNewObuReader gmReader = (JinYNewObuReader) this.reader;
        HashMap<String, Object> params = new HashMap<>();
        params.put("deviceType", "02"); // 设备类别
        params.put("chipType", "01"); // 芯片类别

        // The device serial must be longer than ten characters. A null or shorter serial aborts
        // before any device command is sent.
        if (gmReader.getSnNumber() == null || gmReader.getSnNumber().length() <= 10) {
            String gmMes = "sn=" + gmReader.getSnNumber();
            throw new Exception("新国密获取设备sn异常:" + gmMes + "(请断开设备重新连接)");
        }
        params.put("deviceno", gmReader.getSnNumber());

        params.put(gmFlagKey, "true");
        // 获取认证码
        long time = System.currentTimeMillis();
        // dealDate is the yyyyMMdd form of the same instant that is sent as dealtime in
        // milliseconds, so both describe one moment.
        String dealDate = new SimpleDateFormat("yyyyMMdd").format(new Date(time));

        params.put("dealtime", time);

        // 请求体数组
        String[] outData = new String[1];
        // 执行指令
        ResultInfo resultInfo = gmReader.setDeviceAuthCert_1(dealDate, outData);
        // 指令执行结果
        if (resultInfo.getCode() == 0 && outData[0].length() >= 68) { // 认证成功
            // Layout: the first 10 characters of the output are skipped. In the rest, seSerial is
            // characters 0 to 15, random1 is 16 to 47 and algorithmId is 48 to 49. The length
            // check of 68 leaves at least 58 characters, enough for all three slices.
            String authCode = outData[0].substring(10);

            String seSerial = authCode.substring(0, 16);
            String random1 = authCode.substring(16, 48);
            String algorithmId = authCode.substring(48, 50);

            params.put("random1", random1);
            params.put("seSerial", seSerial);
            params.put("algorithmId", algorithmId);

            // 调认证接口
            GdLoadAuthInfo loadAuthInfo = requestGmAuthInfo(params);
            // Any code other than 00 from the auth call stops the flow. Network errors have
            // already been thrown by requestGmAuthInfo.
            if (!codeSuccess.equals(loadAuthInfo.code)) {
                throw new Exception("新国密(gdetc-step1)获取新国密Cert_2异常 code:" + loadAuthInfo.code);
            }
            // 完成新国密初始化
            ResultInfo resultInfo2 = gmReader.setDeviceAuthCert_2(loadAuthInfo.workkey, loadAuthInfo.workkeyMac,
                    loadAuthInfo.mackey, loadAuthInfo.mackeyMac, loadAuthInfo.random2, loadAuthInfo.sessionId,
                    loadAuthInfo.signdata);

            if (resultInfo2.getCode() != 0) { // 认证未通过
                throw new Exception(
                        "新国密认证步骤2失败code:" + resultInfo2.getCode() + "msg:" + resultInfo2.getMessage() + "data:" + resultInfo2.getData());
            } else {// 继续按正常流程走
                // 计费前置接口
                ChargeLimit limitBean = queryGmChargeLimit();
                // The limit check runs only after setDeviceAuthCert_2 succeeds. 00, 51, 61 and 73
                // all lead to chargeGm, where the init loop handles the differences. Any other
                // code is reported, and a missing body ends the load silently.
                if (limitBean == null) {
                    return null;
                }
                if (codeSuccess.equals(limitBean.code)) { // 正常流程
                    chargeGm(money, orderNo, loadAuthInfo, seSerial);
                    return null;
                }

                if (codeBillNo.equals(limitBean.code) ||
                        codeAuth.equals(limitBean.code) ||
                        codeReload.equals(limitBean.code)) { // 按正常流程走，直接执行圈存指令，并进行后续流程
                    chargeGm(money, orderNo, loadAuthInfo, seSerial);
                } else { // 其他返回码
                    throwApduError(ReportErrorEnum.ERR_HTTP.prefix, "新国密(get-limit)该卡充值存在异常，请联系客服！code:" + limitBean.code);
                }
            }
        } else {
            throw new Exception("新国密认证码获取失败:" + resultInfo.getMessage() + "data:" + outData[0]);
        }
        return null;
    }

    private void chargeGm(final int money, final String orderNo, GdLoadAuthInfo loadAuthInfo, String seSerial) throws Exception {
        // Hands its arguments unchanged to runGmCharge.
        runGmCharge(money, orderNo, loadAuthInfo, seSerial); // 圈存执行逻辑

    }

    /**
     * Sends up to six init requests, each shaped by the answer to the one before. Once the code is
     * 00, it checks the PIN, sends init's commands to the card, and passes the card's answers
     * through cipher and then confirm. initResp starts with an empty code and billno, so the first
     * pass sends the full amount and no billno.
     */
    private void runGmCharge(int money, String orderNo, GdLoadAuthInfo loadAuthInfo, String seSerial) throws Exception {
        // 调init指令接口
        Map<String, Object> initParams = new HashMap<>();
        initParams.put("sessionId", loadAuthInfo.sessionId);
        initParams.put("loadtype", 2);
        initParams.put("rechargeplatform", 3);
        initParams.put("cardNo", currCardNum);
        initParams.put("money", money);
        initParams.put("deviceno",
                ((JinYNewObuReader) getReader()).getSnNumber());
        initParams.put("seSerial", seSerial);
        initParams.put("balance", balance); // 设备读卡获取的余额
        initParams.put("orderNo", orderNo); // 充值流水号
        initParams.put(gmFlagKey, "true");

        ResponseInstruction initResp = new ResponseInstruction();
        initResp.code = "";
        initResp.billno = "";

        // Example: pass 0 sends the amount with no billno. Init answers 51 with instructions and a
        // MAC, the card runs them, the upload answers 61, and the code is set to 00. Pass 1 then
        // sends that billno with the full amount, and an answer of 00 breaks out to the cipher
        // stage.
        for (int i = 0; i < 6; ++i) {
            // The next request depends on the previous answer. 51 sets money to 0 and drops
            // billno. 61 and 73 drop money and keep any billno. Anything else, including a 00 set
            // locally, sends billno when known and the full amount.
            if (codeBillNo.equals(initResp.code)) { // 51：金额传0，并清除billno
                initParams.put("money", 0);
                initParams.remove("billno");
            } else if (codeReload.equals(initResp.code) || codeAuth.equals(initResp.code)) { // 73、61：不传金额
                initParams.remove("money");
                if (!TextUtils.isEmpty(initResp.billno)) {
                    initParams.put("billno", initResp.billno);
                }
            } else { // 其他：带上billno与充值金额
                if (!TextUtils.isEmpty(initResp.billno)) {
                    initParams.put("billno", initResp.billno);
                }
                initParams.put("money", money);
            }

            // 发送init指令
            initResp = (ResponseInstruction) executeTask(new InitTask(null), initParams).getData();

            String initCode = initResp.code;
            if (codeSuccess.equals(initCode)) { // 正常流程
                break;
            } else if (codeBillNo.equals(initCode) ||
                    codeAuth.equals(initCode) ||
                    codeReload.equals(initCode)) { // 执行本地圈存流程后重新请求
                String billno = initResp.billno;
                if (!TextUtils.isEmpty(initResp.billno)) {
                    billno = initResp.billno;
                }

                // When init returns no commands or no MAC, two config switches decide, both
                // defaulting to "true". With etc_4401_init_cmd_null off, the answer is reported.
                // With it on, 51 is still reported, but 61 and 73 are marked 00, either at once
                // (etc_4401_init_null_normal on) or only from the third pass, i > 1. The loop then
                // goes on to another request.
                if (TextUtils.isEmpty(initResp.instructions) || TextUtils.isEmpty(initResp.instructionsMac)) {
                    if ("true".equals(ConfigManager.getString("etc_4401_init_cmd_null", "true"))) { // 返回指令为空时的开关，默认开启
                        if (codeAuth.equals(initResp.code) || codeReload.equals(initResp.code)) {
                            if ("true".equals(ConfigManager.getString("etc_4401_init_null_normal", "true"))) {
                                initResp.code = "00";
                            } else {
                                if (i > 1) {
                                    initResp.code = "00";
                                }
                            }
                        } else {
                            throwApduError(ReportErrorEnum.ERR_HTTP.prefix,
                                    "新国密(icc)gdetc-init返回指令为空(code:" + initResp.code + ")");
                            break;
                        }
                    } else {
                        throwApduError(ReportErrorEnum.ERR_HTTP.prefix,
                                "新国密(icc)gdetc-init返回指令为空(code:" + initResp.code + ")");
                        break;
                    }
                } else {
                    // 校验PIN后执行圈存指令
                    verifyPin();
                    String cmss = sendCosCommand(initResp.instructions + initResp.instructionsMac, "gdetc-init");
                    UploadCheckResult uploadCheckResult = gmUpload(loadAuthInfo.sessionId, billno, cmss, orderNo);

                    if (!codeAuth.equals(uploadCheckResult.code)) {
                        throwApduError(ReportErrorEnum.ERR_HTTP.prefix,
                                "新国密(icc)gdetc-upload返回异常(code:" + uploadCheckResult.code + ")");
                        break;
                    }
                    // Marking the answer 00 makes the next pass send billno with the full amount.
                    // On the sixth pass it instead lets the stage after the loop go on with this
                    // answer's commands.
                    initResp.code = "00";
                }
            } else if (codeUnbound.equals(initCode)) {
                throwApduError(ReportErrorEnum.ERR_HTTP.prefix,
                        "新国密(icc)卡未绑定空充账户，或账户不存在，请联系客服（code:41）!");
                break;
            } else if (codeLocked.equals(initCode)) {
                throwApduError(ReportErrorEnum.ERR_HTTP.prefix, "新国密(icc)该卡在系统中已锁定，请联系客服！code:70");
                break;
            } else { // 其他错误码
                throwApduError(ReportErrorEnum.ERR_HTTP.prefix,
                        "新国密(icc)gdetc-init返回异常(code:" + initResp.code + ")");
                break;
            }
        }

        // After the loop, only a 00 code goes on. Any other code left by the loop is reported.
        if (codeSuccess.equals(initResp.code)) { // 按正常流程走，继续下面的指令
            verifyPin();
            String initCMD = sendCosCommand(initResp.instructions + initResp.instructionsMac, "gdetc-init");
            // 调cipher指令接口
            HashMap<String, Object> cipherParams = new HashMap<>();
            cipherParams.put("sessionId", loadAuthInfo.sessionId);
            cipherParams.put("billno", initResp.billno);
            cipherParams.put(gmFlagKey, "true");
            cipherParams.put("deviceno",
                    ((JinYNewObuReader) getReader()).getSnNumber());
            cipherParams.put("seSerial", seSerial);
            cipherParams.put("cardNo", currCardNum);
            cipherParams.put("money", money);
            cipherParams.put("balance", balance); // 设备读卡获取的余额
            // The card's answer is split as in gmUpload: the first 6 characters are dropped, the
            // last 8 become instructionRespsMac and the middle becomes instructionResps. Example:
            // a 20-character answer gives 6 characters of data and 8 of MAC. An answer shorter
            // than 14 characters throws.
            if (initCMD.length() < 14) {
                throw new Exception("新国密(icc)gdetc-init instructionsResp 错误:" + initCMD);
            }
            initCMD = initCMD.substring(6);
            cipherParams.put("instructionResps", initCMD.substring(0, initCMD.length() - 8));
            cipherParams.put("instructionRespsMac", initCMD.substring(initCMD.length() - 8, initCMD.length()));

            ResponseInstruction cipherResponse = (ResponseInstruction) executeTask(new CipherTask(null), cipherParams).getData();

            String cipherCode = cipherResponse.code;
            if (!codeSuccess.equals(cipherCode)) {
                throwApduError(ReportErrorEnum.ERR_HTTP.prefix,
                        "新国密(icc)gdetc-cipher返回异常(code:" + cipherResponse.code + ")");
            }

            String cipherCmd = sendCosCommand(cipherResponse.instructions + cipherResponse
                    .instructionsMac, "gdetc-cipher");
            // The card's answer to cipher's commands goes to confirm through cipherInstruction. An
            // empty answer goes through failUnlessShown, which throws by default.
            if (!TextUtils.isEmpty(cipherCmd)) {
                // 调confirm接口
                ResponseInstruction confirmResponse = cipherInstruction(loadAuthInfo.sessionId,
                        initResp.billno,
                        cipherCmd, orderNo, seSerial);
                String confirmCode = confirmResponse.code;
                if (!codeSuccess.equals(confirmCode)) {
                    throwApduError(ReportErrorEnum.ERR_HTTP.prefix,
                            "新国密(icc)gdetc-confirm返回异常(code:" + confirmResponse.code + ")");
                }
            } else {
                failUnlessShown("新国密(icc)gdetc-cipher指令失败(code:" + describeCode(cipherResponse.code));
            }
        } else {
            throwApduError(ReportErrorEnum.ERR_HTTP.prefix, "新国密(icc)gdetc-init返回(code:" + initResp.code);
        }
    }

    /**
     * Sends one server command string through the new reader's COS channel and returns its single
     * output string. It throws on an empty command, on a reader that is not a JinYNewObuReader, or
     * on a non-zero result code; the last message includes the command itself.
     */
    private String sendCosCommand(String serverCommand, String processName) throws Exception {
        if (TextUtils.isEmpty(serverCommand)) {
            throw new Exception("(粤通指令" + processName + "serverCommand is null)");
        }
        JinYNewObuReader jinYReader = null;
        if (this.reader instanceof JinYNewObuReader) {
            jinYReader = (JinYNewObuReader) this.reader;
        }
        if (jinYReader == null) {
            throw new Exception("jinYReader is null");
        }
        String[] outData = new String[1];
        ResultInfo resultInfo = jinYReader.cosChannel(1, 1, new String[]{serverCommand}, 1, outData);
        if (resultInfo.getCode() != 0) {
            String errorMsg = "=code:" + resultInfo.getCode() +
                    "=msg:" + resultInfo.getMessage() +
                    "=data:" + resultInfo.getData();
            throw new Exception("(新国密圈存指令失败:" + processName + "=serverCmd=)"
                    + serverCommand + errorMsg);
        }

        return outData[0];
    }

    /**
     * DF 1001 is selected again first, as ReadUserCard does before reading 0015. A failed VERIFY
     * is tracked and then passed to handlePinFailure, which either tries another command form or
     * throws.
     */
    private void verifyPin() throws Exception {
        reader.apdu("00A40000021001");
        // Passing false keeps the cached cardVersion instead of reading the card again.
        String command = buildPin(false);

        try {
            reader.apdu(command);
            trackPinResult(true, command, "");
        } catch (Exception e) {
            trackPinResult(false, command, e.getMessage());
            handlePinFailure(command, e);
        }
    }

    /**
     * Chooses the PIN command by card version. Below 0x40 the device computes the PIN; 0x40 and
     * above use the fixed VERIFY command. cardVersion is a signed byte, so versions 0x80 to 0xFF
     * are negative and take the device branch. Example: the default 0x10, which is 16, is below
     * 64, so buildPinCommand runs. Passing true reads the version from the card first.
     */
    private String buildPin(boolean isNeedUpdateCardVersion) throws Exception {
        if (isNeedUpdateCardVersion) {
            cardVersion = new CardInfoParser(ReadUserCard().getF0015()).getVersion();
        }

        if (cardVersion < (byte) 0x40) { // 低版本卡的PIN由设备计算
            return 0x40 > cardVersion ? buildPinCommand() : "";
        } else if (cardVersion >= 0x40) { // 其余版本直接使用固定的PIN指令
            return "0020000003123456";
        } else {
            throw new Exception("新国密不支持该版本的卡片:" + SimpleUtils.bytes2hex(new byte[]{cardVersion}));
        }
    }

    private String buildPinCommand() throws Exception {
        JinYNewObuReader jinYReader = null;
        if (this.reader instanceof JinYNewObuReader) {
            jinYReader = (JinYNewObuReader) this.reader;
        }
        if (jinYReader == null) {
            throw new Exception("jinYReader is null");
        }
        String[] outData = new String[1];
        // The data is the hex of the bytes of pinSeed followed by cardNumberSuffix. Example: seed
        // "0A" and suffix "1234" give "0A1234", which becomes "304131323334", 12 characters. The
        // length byte is therefore 06, and the command is "80D3000006304131323334".
        String tempPin = pinSeed + cardNumberSuffix;
        tempPin = toHex(tempPin);
        String[] command = new String[1];
        command[0] =
                "80D30000" + SimpleUtils.bytes2hex(new byte[]{(byte) (tempPin.length() / 2)})
                        + tempPin;
        ResultInfo resultInfo = jinYReader.cosChannel(0, 3, command, 1, outData);
        if (resultInfo.getCode() != 0) {
            String errorMsg = "=code:" + resultInfo.getCode() +
                    "=msg:" + resultInfo.getMessage() +
                    "=data:" + resultInfo.getData();
            throw new Exception("(新国密PIN指令失败:" + errorMsg);
        }

        String pinCode = outData[0];
        // The device answer must end in status 9000 and have at least 12 characters. The status is
        // cut off, the rest goes from hex to bytes and is read as a string, and that string
        // becomes the VERIFY data with Lc set to half its length. Example: "3837363534339000"
        // leaves "383736353433", which reads as "876543" and gives "0020000003876543".
        if (pinCode == null || pinCode.length() < 12 || !pinCode.endsWith("9000")) {
            throw new Exception("(新国密PIN码异常:" + pinCode);
        }

        pinCode = pinCode.substring(0, pinCode.length() - 4);
        String integerString = new String(SimpleUtils.hex2bytes(pinCode));
        return "00200000" + SimpleUtils.bytes2hex(new byte[]{(byte) (integerString.length() / 2)})
                + integerString;
    }

    /**
     * Returns "" for null or empty input. Other input is encoded with the platform's default
     * charset before the hex conversion.
     */
    private String toHex(String pinCode) {
        if (!TextUtils.isEmpty(pinCode)) {
            return SimpleUtils.bytes2hex(pinCode.getBytes());
        }
        return "";
    }

    /**
     * confirm 接口
     */
    private ResponseInstruction cipherInstruction(String sessionId, String billno, String instructions, String orderNo, String seSerial) throws Exception {
        // 调confirm接口
        HashMap<String, Object> cipherparams = new HashMap<>();
        // Sends the card's answer to cipher's commands to ConfirmTask, with the session, bill,
        // order, device serial, seSerial and card number. The answer is split like gmUpload's, and
        // an answer shorter than 14 characters throws before any request.
        cipherparams.put("sessionId", sessionId);
        cipherparams.put("billno", billno);
        cipherparams.put("orderNo", orderNo);
        cipherparams.put("deviceno", ((JinYNewObuReader) getReader()).getSnNumber());
        cipherparams.put("seSerial", seSerial);
        cipherparams.put("cardNo", currCardNum);
        cipherparams.put(gmFlagKey, "true");
        if (instructions.length() < 14) {
            throw new Exception("新国密gdetc-cipher instructionsResp 错误:" + instructions);
        }
        instructions = instructions.substring(6);
        cipherparams.put("instructionResps", instructions.substring(0, instructions.length() - 8));
        cipherparams.put("instructionRespsMac", instructions.substring(instructions.length() - 8, instructions.length()));
        return (ResponseInstruction) executeTask(new ConfirmTask(null), cipherparams).getData();
    }


    /**
     * 充值宝圈存指令响应上传接口
     *
     * @param sessionId 交易流水号sessionId
     * @param billno    订单号
     * @param cmds      充值宝执行指令的响应数据
     * @param orderNo   充值流水号
     */
    private UploadCheckResult gmUpload(String sessionId, String billno, String cmds, String orderNo) throws Exception {
        // 调接口
        HashMap<String, Object> confirmParams = new HashMap<>();
        // Uploads the card's answer to init's commands to UploadTask. A null answer, or one
        // shorter than 14 characters, throws before the request. Otherwise the first 6 characters
        // are dropped and the last 8 are sent as the MAC.
        confirmParams.put("sessionId", sessionId);
        confirmParams.put("orderNo", orderNo);
        confirmParams.put("billno", billno);
        confirmParams.put(gmFlagKey, "true");
        if (cmds == null || cmds.length() < 14) {
            throw new Exception("新国密gdetc-init(code:51)指令响应错误:" + cmds);
        }
        cmds = cmds.substring(6);
        confirmParams.put("instructionResps", cmds.substring(0, cmds.length() - 8));
        confirmParams.put("instructionRespsMac", cmds.substring(cmds.length() - 8, cmds.length()));
        return (UploadCheckResult) executeTask(new UploadTask(null), confirmParams).getData();
    }

    /**
     * 计费前置接口（新国密）
     */
    private ChargeLimit queryGmChargeLimit() throws Exception {
        // Sends the same request as detectChannel plus the new-flow flag; the balance is read from
        // the card again here.
        HashMap<String, Object> limitParams = new HashMap<>();
        limitParams.put("cardNo", currCardNum);
        limitParams.put("balance", ReadUserCard().getBalance());
        limitParams.put(gmFlagKey, "true");
        return (ChargeLimit) executeTask(new ChargeLimitTask(null), limitParams).getData();
    }


    /**
     * 认证接口（新国密）
     */
    private GdLoadAuthInfo requestGmAuthInfo(HashMap<String, Object> params1) throws Exception {
        // Repeats executeTask's status handling for GdLoadAuthTask, but throws a plain Exception
        // labelled as step one, not an Apply4LoadException.
        String errDesc = "";
        GdLoadAuthTask authNewTask = new GdLoadAuthTask(null);
        authNewTask.syncExecute(new RequestParams(params1));

        TaskResult taskResult = authNewTask.getSyncResult();
        boolean isErr = true;
        if (taskResult != null) {
            switch (taskResult.getStatus()) {
                case OK:
                    isErr = false;
                    break;
                default:
                    errDesc = describeResult(taskResult);
                    isErr = true;
                    break;
            }
        } else {
            errDesc = "错误code:" + String.valueOf(TaskResult.Status.UNKNOWN_ERROR.ordinal());
            isErr = true;
        }
        if (isErr) {
            throw new Exception("(新国密)网络请求错误gdetc-step1(" + errDesc + ")", new Throwable(errDesc));
        }
        return (GdLoadAuthInfo) taskResult.getData();
    }


    private void trackPinResult(boolean isSuccess, String pin, String description) {
        // Tracking errors are caught, so analytics cannot change the outcome of the PIN check. Only
        // the card version and the failure reason are attached to events.
        try {
            byte cardVersion = this.cardVersion;

            if (isSuccess) {
                Analytics.getInstance().trackEvent("etc_data", "label_etc_pin_4401_type", "success",
                        "version:" + String.valueOf(cardVersion));
            } else {
                Analytics.getInstance().trackEvent("etc_data", "label_etc_pin_4401_type", "fail",
                        "version:" + String.valueOf(cardVersion) + "||reason:" + description);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handlePinFailure(String command, Exception e) throws Exception {
        byte cardVersion = this.cardVersion;
        // Only the fixed three-byte VERIFY command gets a second try, and only when
        // etc_4401_switch_pin_try is "true" (default "false"). That try sends a six-byte form, and
        // success returns normally, so verifyPin completes. Any other failure throws with the
        // original message, the command, the card version and the card number.
        if ("0020000003123456".equals(command) && "true".equals(ConfigManager.getString("etc_4401_switch_pin_try", "false"))) {
            String updateCommand = "0020000006313233343536";
            try {
                reader.apdu(updateCommand);
                trackPinResult(true, updateCommand, "");
            } catch (Exception apduError) {
                trackPinResult(false, updateCommand, apduError.getMessage());
                throw new Exception(e.getMessage() + "[switchPin]" + apduError.getMessage() + "(PIN码验证失败，请停止充值联系客服)+pin:" + updateCommand + "&version:" + String.valueOf(cardVersion) + "&cardNo:" + currCardNum);
            }
        } else {
            throw new Exception(e.getMessage() + "(PIN码验证失败，请重新写卡)+pin:" + command + "&version:" + String.valueOf(cardVersion) + "&cardNo:" + currCardNum);
        }
    }

    private String describeCode(String errorCode) {
        // Adds a hint after codes 45 and 76. Example: "45" comes back as "45" followed by its
        // hint. Any other code, including null, is returned unchanged.
        String result = errorCode;
        if ("45".equals(errorCode)) {
            result += "需要设置分账，请联系客服处理";
        } else if ("76".equals(errorCode)) {
            result += "指令响应信息无法解析，请重新写卡";
        }

        return result;
    }

    @Override
    public void UpdateCardFile(String fileNo, byte updateData[]) throws Exception {
    }

    @Override
    public void UpdateCardVersion(byte updateVersion) throws Exception {
    }

    /**
     * Reports the card as unlocked without sending any command.
     */
    @Override
    public boolean checkLocked() throws Exception {
        return false;
    }

    @Override
    public void unLockCard() throws Exception {
    }
}
