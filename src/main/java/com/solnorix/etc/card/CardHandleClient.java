/*
 * Reads card data through a card reader and keeps one shared client, chosen by the channel the
 * last card belongs to. readCardNumber opens the card, then detectChannel reads the card-number
 * file, matches its network-number prefix against the EtcChannel constants and records the result
 * in the static currentChannel and channelChanged fields. obtainClient then keeps the static
 * instance if it already has the class for that channel; otherwise it builds the right subclass
 * and passes on the old reader when the new client has none. readCardHistory caches transaction
 * records in static fields keyed by the last card number, and getCachedHistory and
 * buildHistoryJson return them only for that same card. Subclasses supply reader setup, record
 * reading and command handling.
 */
package com.solnorix.etc.card;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.storage.cache.CacheStore;
import com.google.gson.reflect.TypeToken;
import com.elvelin.gz.hcb.CardReaderDevice;
import com.elvelin.gz.hcb.HcbClient;
import com.elvelin.gz.hcb.UserCard;
import com.elvelin.utils.ApduException;
import com.synevik.base.Logger;
import com.synevik.util.SimpleUtils;
import com.solnorix.common.dialog.AlertDialogBuilder;
import com.solnorix.etc.config.ConfigManager;
import com.solnorix.etc.guangdong.GuangdongRechargeClient;
import com.solnorix.etc.guangxi.GuangxiCardHandler;
import com.solnorix.etc.http.task.ErrorCode;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.http.task.TaskResult;
import com.solnorix.etc.jiangsu.DefaultCardHandler;
import com.solnorix.etc.jiangsu.JiangSuCardClient;
import com.solnorix.etc.jiangsu.JiangsuCardHandler;
import com.solnorix.etc.jiangsu.JiangsuCardHandler2;
import com.solnorix.etc.jiangsu.LiaoningEtcCardHandler;
import com.solnorix.etc.jiangsu.ShandongCardHandler;
import com.solnorix.etc.jiangsu.SiChuanCardClient;
import com.solnorix.etc.model.DeviceInfoRepository;
import com.solnorix.etc.model.ResultCallback;
import com.solnorix.etc.model.entities.ApplyWritePayFirstInfo;
import com.solnorix.etc.module.debitcard.bean.EtcBillAddCarBean;
import com.solnorix.etc.module.opencard.utiltool.CarTypeEnum;
import com.solnorix.etc.plugins.EtcPublicFun;
import com.solnorix.etc.reader.DeviceConnectManger;
import com.solnorix.etc.shanxi.CardFile0016;
import com.solnorix.etc.shanxi.CardInfoParser;
import com.solnorix.etc.shanxi.ShanxiCardHandler;
import com.solnorix.etc.shanxi.ShanxiFile0018;
import com.solnorix.etc.utils.ActivityStack;
import com.solnorix.etc.utils.EtcHelper;
import com.solnorix.etc.utils.ErrorReporter;
import com.solnorix.etc.utils.ReadCardWayHelper;
import com.solnorix.etc.utils.ReportErrorEnum;
import com.solnorix.etc.channel.bean.DeviceInfo;
import com.solnorix.etc.channel.util.VehicleTypeInfo;
import com.solnorix.etc.vfj.bean.TerminalIdBean;
import com.solnorix.etcobureader.reader.HcbFile0018;
import com.solnorix.etcobureader.reader.ObuReader;
import com.solnorix.json.GsonHelper;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.utils.AppLog;
import com.solnorix.utils.collection.CollectionUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Etc 工具类
 */
public abstract class CardHandleClient extends HcbClient {

    /**
     * 当前渠道
     */
    private static EtcChannel currentChannel = EtcChannel.DEFAULT;
    /**
     * Set to true by detectChannel when a card resolves to a different channel from the previous
     * one; no code in this class sets it back to false, so it stays true after the first change.
     */
    private static boolean channelChanged;
    public final static String logTag = CardHandleClient.class.getSimpleName();

    /**
     * Starts empty and is replaced by setPayFirstInfo only when the pay-first result carries a
     * non-empty trade number.
     */
    protected String tradeNo = "";

    /**
     * 是否为支付先行操作
     */
    protected ApplyWritePayFirstInfo payFirstInfo = null;

    /**
     * The one shared client. obtainClient replaces it when the channel calls for another class,
     * and logoffAndRelease logs it off, releases it and sets it to null, so the next obtainClient
     * call builds a new one.
     */
    public static CardHandleClient instance;

    /**
     * 初始化reader
     *
     * @param context
     * @throws Exception
     */
    protected abstract void initReader(Context context) throws Exception;

    /**
     * 读取流水
     *
     * @param amount
     * @return
     * @throws Exception
     */
    public abstract List<HcbFile0018> readCardHistoryList(int amount) throws Exception;

    /**
     * initReader runs first so the subclass can assign a reader before openDevice; if no reader
     * has been set by then, openDevice does nothing.
     */
    public CardHandleClient(Context context) throws Exception {
        initReader(context);
        openDevice();
    }

    @Override
    public void setReader(CardReaderDevice reader) {
        // Logs the literal text "null" for a missing reader, then hands the value to the
        // superclass unchanged.
        AppLog.logDebug(reader == null ? "null" : (Object) reader);
        super.setReader(reader);
    }

    protected abstract EtcChannel getChannel();

    public abstract void setCallback(CardReadCallback callback);

    public abstract void release();

    public abstract void processData(byte[] data) throws Exception;

    public abstract void sendCommand(int index, String data) throws Exception;

    /**
     * Static, so the cache is shared by whichever client instance is current; only readCardHistory
     * writes it.
     */
    private static List<HcbFile0018> cachedHistory;
    /**
     * Key for the cache: the network number in hex followed by the serial number. It is reset to
     * empty at the start of every read, so a read that fails partway leaves no key that
     * getCachedHistory could match.
     */
    private static String lastCardNo;

    /**
     * 缓存的历史记录
     *
     * @param amount 条数
     * @return {@link List<HcbFile0018>}
     * @throws Exception
     */
    public List<HcbFile0018> readCardHistory(int amount) throws Exception {
        // Locks on the instance. The cache and key are cleared before any card access, so if the
        // card-number read throws, later getCachedHistory calls return an empty list rather than
        // the previous card's records.
        synchronized (this) {
            if (cachedHistory == null) {
                cachedHistory = new ArrayList<>();
            }
            cachedHistory.clear();
            lastCardNo = "";
            byte[] modelReturn = null;
            // A file is selected first, then the card-number file is read with the command chosen
            // by getRead0015Cmd; a failure at either step is rethrown with the APDU error prefix.
            try {
                // 读卡内卡号
                reader.apdu("00A40000021001");
                String read0015Cmd = getRead0015Cmd();
                modelReturn = reader.apdu(read0015Cmd);

            } catch (Exception e) {
                throwApduError(ReportErrorEnum.ERR_APDU.prefix, e.getMessage());
            }
            // The card number is the network-number bytes as hex followed by the serial-number
            // string, the same form that detectChannel stores.
            CardInfoParser cardInfoParser = new CardInfoParser(modelReturn);
            String cardNoHead = SimpleUtils.bytes2hex(cardInfoParser.getNetworkNo());
            String cardNo = cardNoHead + cardInfoParser.getCardSerialNo();
            lastCardNo = cardNo;

            // Replaces the cache with whatever the subclass returns for the requested amount,
            // which may be null.
            cachedHistory = readCardHistoryList(amount);
        }
        // Returns a copy, so callers can change the list without touching the shared cache; the
        // copy is empty when the subclass returned null or no records.
        List<HcbFile0018> list = new ArrayList<>();
        if (cachedHistory != null && cachedHistory.size() > 0) {
            list.addAll(cachedHistory);
        }
        return list;
    }

    /**
     * 读取流水时间
     *
     * @return
     */
    public List<HcbFile0018> readCardHistoryTimed(int amount) {
        // The list starts empty and is replaced only when readCardHistory succeeds, so any
        // exception is printed and an empty list comes back; the elapsed milliseconds are logged
        // only on success.
        List<HcbFile0018> list = new ArrayList<>();
        try {
            long time1 = System.currentTimeMillis();
            list = readCardHistory(amount);
            long time2 = System.currentTimeMillis();
            Log.e("read0018time", "0018文件耗时==" + (time2 - time1));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * The parameter shadows the static field, which is why the comparison names the class. For
     * example, after a read of card X, a request for card Y, or for an empty number, returns an
     * empty list.
     */
    public static List<HcbFile0018> getCachedHistory(String lastCardNo) {
        List<HcbFile0018> list = new ArrayList<>();
        if (!TextUtils.isEmpty(lastCardNo) && lastCardNo.equals(CardHandleClient.lastCardNo)
                && cachedHistory != null) {
            list.addAll(cachedHistory);
        }
        return list;
    }

    /**
     * Reads only the first transaction record, puts its raw hex under "sourceHistory" and a JSON
     * array under "cardHistory". When the config value is "false" the method returns at once and
     * leaves values untouched; when amount is zero or less, "cardHistory" is just "[]".
     */
    protected void addCardHistory(HashMap<String, Object> values, int amount) throws Exception {
        if ("false".equals(ConfigManager.getConfig("etc_read0018_only_first", "true"))) {
            return;
        }
        JSONArray transArr = new JSONArray();
        String read0018Cmd = "00B201C417";
        if (amount > 0) {
            SimpleDateFormat first = new SimpleDateFormat("yyyyMMddHHmmss");
            SimpleDateFormat last = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            JSONObject transObj = new JSONObject();
            // Starts as a one-byte array, so when the read below fails with a status that is let
            // through, the length check skips parsing and the array stays empty.
            byte[] modelReturn = new byte[1];
            try {
                modelReturn = reader.apdu(read0018Cmd);

                values.put("sourceHistory", SimpleUtils.bytes2hex(modelReturn));
            } catch (Exception e) {
                // Status 6A83 is treated as "no record" and does not abort; any other failure is
                // rethrown with the APDU prefix.
                if (!e.getMessage().equalsIgnoreCase("6A83")) {
                    throwApduError(ReportErrorEnum.ERR_APDU.prefix, e.getMessage());
                }
            }
            try {
                if (modelReturn != null) {
                    // Only responses longer than 10 bytes are parsed. The date and time fields are
                    // joined, read as yyyyMMddHHmmss and rewritten as yyyy-MM-dd HH:mm:ss, and the
                    // amount goes through EtcHelper.formatFenToYuan; any parse failure is printed
                    // and leaves the array empty.
                    if (modelReturn.length > 10) {
                        ShanxiFile0018 file0018 = new ShanxiFile0018(modelReturn);
                        String time;
                        time = file0018.getTransactionDate() + file0018.getTransactionTime();
                        transObj.put("time", last.format(first.parse(time)));
                        transObj.put("index", file0018.getTransactionTrack());
                        transObj.put("deviceNo", file0018.getTerminalNumber());
                        transObj.put("type", file0018.getTransactionType());
                        transObj.put("deposit", EtcHelper.formatFenToYuan(file0018.getAmount()));
                        transObj.put("overdraftLimit", file0018.getOverdraftLimit());
                        transArr.put(transObj);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        values.put("cardHistory", transArr.toString());
    }

    /**
     * Returns an empty list when index is zero or less. The batch read through ObuReader is tried
     * first only when the province's batch config is "true", more than 3 records are wanted and
     * the reader is an ObuReader whose read0018ByFun is true; a non-empty result returns at once,
     * while an empty result or an exception falls through to reading one record at a time.
     */
    protected List<HcbFile0018> readFile0018List(String province, String veColor, int index, int nextRecordNo) throws Exception {
        List<HcbFile0018> fileList = new ArrayList<>();
        if (index <= 0) {
            return fileList;
        }

        if ("true".equals(ConfigManager.getConfig("etc_" + province + "_read0018_batch", "true")) && nextRecordNo > 3
                && reader instanceof ObuReader) {
            //优先采用将OBU的方法读取0018
            final ObuReader obuReader = (ObuReader) reader;
            if (obuReader.read0018ByFun()) {
                try {
                    fileList = obuReader.read0018List(nextRecordNo, veColor);
                    if (fileList.size() > 0) {
                        return fileList;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The limit applies only to the one-at-a-time path. A request for 60 records succeeds when
        // the batch path returns a list, but throws here once the flow falls through.
        if (nextRecordNo > 50) {
            throw new Exception("记录长度不允许超过50[" + nextRecordNo + "]");
        }
        // Each pass asks for record i+1 in the third command byte: i=0 sends 00 b2 01 C4 17, i=2
        // sends 00 b2 03 C4 17. Status 6A83 ends the loop early and returns the records read so
        // far; any other failure aborts through throwApduError.
        for (int i = 0; i < nextRecordNo; i++) {
            try {
                byte[] cmd = new byte[5];
                cmd[0] = 0x00;
                cmd[1] = (byte) 0xb2;
                cmd[2] = (byte) (i + 0x01);
                cmd[3] = (byte) 0xC4;
                cmd[4] = 0x17;
                byte[] modelReturn = reader.apdu(SimpleUtils.bytes2hex(cmd));
                fileList.add(new HcbFile0018(modelReturn));
            } catch (ApduException e) {
                Logger.debug(e.getMessage());
                if (e.getMessage().equalsIgnoreCase("6A83")) {
                    return fileList;
                } else {
                    throwApduError(ReportErrorEnum.ERR_APDU.prefix, e.getMessage());
                }
            } catch (Exception e) {
                throwApduError(ReportErrorEnum.ERR_APDU.prefix, e.getMessage());
            }
        }
        return fileList;
    }

    /**
     * Always throws. The prefix and the message are joined with nothing between them, so callers
     * see the prefix directly followed by the card or HTTP error text.
     */
    protected void throwApduError(String prefix, String error) throws Exception {
        throw new Exception(prefix + error);
    }

    /**
     * 设置先行支付结果
     *
     * @param result
     */
    public void setPayFirstInfo(ApplyWritePayFirstInfo result) {
        // result must not be null because its tradeNo is read. An empty trade number keeps the
        // previous tradeNo.
        payFirstInfo = result;
        if (!TextUtils.isEmpty(result.tradeNo)) {
            tradeNo = result.tradeNo;
        }
    }

    @Override
    public Map<String, String> Purchase(int PinFlag, String userData) throws Exception {
        // Builds and returns a new empty map without sending anything to the card.
        return new HashMap<>();
    }

    public void openDevice() throws Exception {
        // Opens the device with a null argument, and only when a reader has already been set.
        if (reader != null) {
            reader.OpenDevice(null);
        }
    }

    /**
     * 构建历史记录json
     *
     * @param cardNum 卡号
     * @return JSONArray.toString
     */
    public static String buildHistoryJson(String cardNum) {
        // Returns "[]" unless cardNum matches the card last read into the cache. Each record
        // becomes an object with time, index, deviceNo, type, deposit and overdraftLimit. When
        // etc_filter0018_type2 is "true", only records of type 2 are added. Null entries, and
        // entries whose time fails to parse, are skipped and the remaining entries are still
        // added.
        JSONArray historyArray = new JSONArray();
        if (cachedHistory != null && !TextUtils.isEmpty(cardNum) && cardNum.equals(lastCardNo)) {
            SimpleDateFormat first = new SimpleDateFormat("yyyyMMddHHmmss");
            SimpleDateFormat last = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            for (HcbFile0018 file0018 : cachedHistory) {
                JSONObject usedObj = new JSONObject();
                if (file0018 != null) {
                    try {
                        String timeStr;
                        timeStr = file0018.transactionDate + file0018.transactionTime;
                        usedObj.put("time", last.format(first.parse(timeStr)));
                        usedObj.put("index", file0018.transactionTrack);
                        usedObj.put("deviceNo", file0018.terminalNumber);
                        usedObj.put("type", file0018.transactionType);
                        usedObj.put("deposit", EtcHelper.formatFenToYuan(file0018.amount));
                        usedObj.put("overdraftLimit", file0018.overdraftLimit);
                        if ("true".equals(ConfigManager.getConfig("etc_filter0018_type2", "false"))) {
                            if (file0018.transactionType == 2) {
                                historyArray.put(usedObj);
                            }
                        } else {
                            historyArray.put(usedObj);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return historyArray.toString();
    }

    /**
     * 获取打开的卡号
     *
     * @return
     */
    public String getCardNum() {
        // Returns the superclass field as it stands; no code in this class assigns it.
        return currCardNum;
    }

    /**
     * With no reader yet, the OBU reader is borrowed from the connection manager, but only in OBU
     * read mode with a top activity present. If the reader is still null, or opening the card
     * fails, the shared client is logged off and released before the error is rethrown with the
     * APDU prefix. On success detectChannel runs so the channel and the stored card number match
     * this card, and the OpenCard response is returned as hex.
     */
    public String readCardNumber() throws Exception {
        byte[] data;
        try {
            if (reader == null) { //初始化的时候是否为null
                Activity activity = ActivityStack.getInstance().getTopActivity();
                if (ReadCardWayHelper.isObuReadWay() && activity != null) {
                    reader = DeviceConnectManger.getDeviceConnectManger(activity).getObuReader();
                }
            }
            data = reader.OpenCard();
        } catch (Exception e) {
            logoffAndRelease();
            throwApduError(ReportErrorEnum.ERR_APDU.prefix, e.getMessage());
            return null;
        }
        //读到卡后更新通道
        detectChannel();

        return SimpleUtils.bytes2hex(data);
    }

    /**
     * "null" is written under CardNumber first, so a failed card read does not leave the previous
     * card's number in the cache store. The card number is then read the same way as in
     * readCardHistory and stored.
     */
    private String detectChannel() throws Exception {
        AppLog.logDebug(reader == null ? "null" : (Object) reader);
        try {
            CacheStore.put("CardNumber", "null");
        } catch (Exception e) {
            e.printStackTrace();
        }
        byte[] modelReturn = null;
        try {
            // 读卡内卡号
            reader.apdu("00A40000021001");
            String read0015Cmd = getRead0015Cmd();
            modelReturn = reader.apdu(read0015Cmd);

        } catch (Exception e) {
            throwApduError(ReportErrorEnum.ERR_APDU.prefix, e.getMessage());
        }
        CardInfoParser cardInfoParser = new CardInfoParser(modelReturn);
        String cardNoHead = SimpleUtils.bytes2hex(cardInfoParser.getNetworkNo());
        try {
            CacheStore.put("CardNumber", cardNoHead + cardInfoParser.getCardSerialNo());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The hex network number is compared against each channel in a fixed order, and anything
        // unmatched becomes DEFAULT. For example, "3201" selects JIANG_SU and "3702" selects
        // SHAN_DONG_02.
        EtcChannel oldChannel = currentChannel;
        // 切换渠道
        if (EtcChannel.SHAN_XI.getNetNo().equals(cardNoHead)) {
            currentChannel = EtcChannel.SHAN_XI;
        } else if (EtcChannel.GUI_ZHOU.getNetNo().equals(cardNoHead)) {
            currentChannel = EtcChannel.GUI_ZHOU;
        } else if (EtcChannel.JIANG_SU.getNetNo().equals(cardNoHead)) {
            currentChannel = EtcChannel.JIANG_SU;
        } else if (EtcChannel.GUANG_DONG.getNetNo().equals(cardNoHead)) {
            currentChannel = EtcChannel.GUANG_DONG;
        } else if (EtcChannel.SHAN_DONG.getNetNo().equals(cardNoHead)) {
            currentChannel = EtcChannel.SHAN_DONG;
        } else if (EtcChannel.GAN_SU.getNetNo().equals(cardNoHead)) {
            currentChannel = EtcChannel.GAN_SU;
        } else if (EtcChannel.SHAN_DONG_02.getNetNo().equals(cardNoHead)) {
            currentChannel = EtcChannel.SHAN_DONG_02;
        } else if (EtcChannel.GUANG_XI.getNetNo().equals(cardNoHead)) {
            currentChannel = EtcChannel.GUANG_XI;
        } else if (EtcChannel.LIAO_NING.getNetNo().equals(cardNoHead)) {
            currentChannel = EtcChannel.LIAO_NING;
        } else if (EtcChannel.SI_CHUAN.getNetNo().equals(cardNoHead)) {
            currentChannel = EtcChannel.SI_CHUAN;
        } else {
            currentChannel = EtcChannel.DEFAULT;
        }
        // Compares ordinals, so channelChanged becomes true only when the channel actually moves,
        // and it is never cleared here.
        if (currentChannel.ordinal() != oldChannel.ordinal()) {
            channelChanged = true;
        }
        return cardNoHead;
    }

    public UserCard readUserCard(boolean isReadCardInfo) throws Exception {
        UserCard card = null;
        try {
            // Any failure from the superclass read is rethrown with the APDU prefix.
            card = ReadUserCard(isReadCardInfo);
        } catch (Exception e) {
            throwApduError(ReportErrorEnum.ERR_APDU.prefix, e.getMessage());
        }
        return card;
    }

    public static EtcChannel getCurrentChannel() {
        return currentChannel;
    }

    public static void logoffAndRelease() {
        // A failed logoff is printed and reported, but the finally block still releases the client
        // and sets it to null, so a failed logoff does not leave a stale client behind.
        try {
            if (instance != null) {
                instance.logoff();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.reportException(e, "InitVfjSDK", "sCardHandleClient.logoff()");
        } finally {
            if (instance != null) {
                instance.release();
                instance = null;
            }
        }
    }

    public static boolean isChannelChanged() {
        return channelChanged;
    }

    /**
     * Posts to the main thread and shows a non-cancelable dialog only if there is a top activity.
     * Retry dismisses the dialog, queries the device info again and, on success, calls
     * obtainClient again, which shows this dialog once more if the terminal number is still
     * missing. A failed query and the negative button lead to nothing further.
     */
    private static void showRetryDialog(final Context context) {
        EtcHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                final Activity activity = ActivityStack.getInstance().getTopActivity();
                if (activity != null) {
                    //弹出更新终端号确认框
                    AlertDialogBuilder dialog = new AlertDialogBuilder(activity);
                    dialog.setMessage(activity.getString(R.string.terminal_nummber_null));
                    dialog.setMessageColor(R.color.c8_blue_color);
                    dialog.setPositiveText(activity.getString(R.string.retry_query));
                    dialog.setCancelable(false);
                    dialog.setNegativeText(activity.getString(R.string.cancel));
                    dialog.setPositiveClickListener(new AlertDialogBuilder.DialogClickListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            dialog.dismiss();
                            DeviceInfoRepository.getInstance(DeviceInfoRepository.class).queryDeviceInfo(activity, true, new ResultCallback() {
                                @Override
                                public void onSuccess(Object result) {
                                    try {
                                        obtainClient(context);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(ErrorCode error) {

                                }
                            });
                        }
                    });
                    dialog.show();
                }
            }
        });
    }

    /**
     * 静态方法 获取 CardHandleClient
     *
     * @return CardHandleClient
     * @throws Exception 异常处理类
     */
    public synchronized static CardHandleClient obtainClient(Context context) throws Exception {

        // Precondition: device info must exist and, when the device number comes from the server,
        // its tNo must be non-empty; otherwise the retry dialog is shown and this call throws.
        DeviceInfo deviceInfo = DeviceInfoRepository.getDeviceInfo();
        if (deviceInfo == null
                || (TextUtils.isEmpty(deviceInfo.tNo) && TerminalIdHelper.isDeviceNoFromServer())
                ) {
            showRetryDialog(context);
            throw new Exception("device number null ");
        }

        // Kept so the reader handover below can tell whether a new client was built.
        CardHandleClient previous = instance;
        // 初始化操作，如果当前渠道不对，重新new对象
        switch (currentChannel) {
            case GUI_ZHOU:
                if (!(instance instanceof GuiZhouCardHandler)) {
                    instance = new GuiZhouCardHandler(context);
                }
                break;
            case SHAN_XI:
                if (!(instance instanceof ShanxiCardHandler)) {
                    instance = new ShanxiCardHandler(context);
                }
                break;
            case JIANG_SU:
                if (!(instance instanceof JiangSuCardClient)) {
                    instance = new JiangSuCardClient(context);
                }
                break;
            case GUANG_DONG:
                if (!(instance instanceof GuangdongRechargeClient)) {
                    instance = new GuangdongRechargeClient(context);
                }
                break;
            case SHAN_DONG:
                if (!(instance instanceof ShandongCardHandler)) {
                    instance = new ShandongCardHandler(context);
                }
                break;
            case GAN_SU:
                if (!(instance instanceof JiangsuCardHandler)) {
                    instance = new JiangsuCardHandler(context);
                }
                break;
            case GUANG_XI:
                if (!(instance instanceof GuangxiCardHandler)) {
                    instance = new GuangxiCardHandler(context);
                }
                break;
            case SHAN_DONG_02:
                if (!(instance instanceof JiangsuCardHandler2)) {
                    instance = new JiangsuCardHandler2(context);
                }
                break;
            case LIAO_NING:
                if (!(instance instanceof LiaoningEtcCardHandler)) {
                    instance = new LiaoningEtcCardHandler(context);
                }
                break;
            case SI_CHUAN:
                if (!(instance instanceof SiChuanCardClient)) {
                    instance = new SiChuanCardClient(context);
                }
                break;
            default:
                if (!(instance instanceof DefaultCardHandler)) {
                    instance = new DefaultCardHandler(context);
                }
        }
        // A client built for a changed channel takes over the previous client's reader (the tag's
        // NFC reader, which only arrives with the tag).
        if (previous != null && instance != previous && instance.getReader() == null) {
            instance.setReader(previous.getReader());
        }
        // In OBU read mode, a client that still has no reader gets the manager's OBU reader.
        if (ReadCardWayHelper.isObuReadWay() && instance.getReader() == null) {
            instance.setReader(DeviceConnectManger.getDeviceConnectManger(context).getObuReader());
        }
        return instance;
    }



    public static CardHandleClient getInstance(Context context) throws Exception {
        return obtainClient(context);
    }

    public static boolean isYunZhengCard(String cardNo) {
        // Gives the same answer as isJiangSuCard for every input.
        return isJiangSuCard(cardNo);
    }

    public static boolean isJiangSuCard(String currCardNum) {
        // Requires exactly 20 characters, the JIANG_SU network number as prefix, and "2210" at
        // characters 8 to 11; for example, "3201" + 4 characters + "2210" + 8 characters passes.
        if (!TextUtils.isEmpty(currCardNum) && currCardNum.length() == 20 && currCardNum.startsWith(EtcChannel.JIANG_SU.getNetNo())) {
            return "2210".equals(currCardNum.substring(8, 12));
        }
        return false;
    }

    public static boolean isDebitCard(String currCardNum) {
        // True only when the check is enabled (it is by default), the number has exactly 20
        // characters and characters 8 and 9 are "23"; with the check disabled, every number gives
        // false.
        return "true".equals(ConfigManager.getConfig("etc_debit_card_type_check", "true"))
                && !TextUtils.isEmpty(currCardNum) && currCardNum.length() == 20
                && "23".equals(currCardNum.substring(8, 10));
    }

    /**
     * 通过配置选择0015的读取命令, 使用子类公用
     */
    protected static String getRead0015Cmd() {
        // The config picks one of two commands and defaults to the first; readCardHistory and
        // detectChannel both read the card number through this method.
        if ("true".equals(ConfigManager.getConfig("etc_read_0015cmd_type2b", "true"))) {
            return "00B095002B";
        } else {
            return "00B0950000";
        }
    }

    /**
     * 通过配置选择0016的读取命令
     */
    protected static String getRead0016Cmd() {
        // Same config pattern as getRead0015Cmd, defaulting to the first command.
        if ("true".equals(ConfigManager.getConfig("etc_read_0016cmd_type37", "true"))) {
            return "00B0960037";
        } else {
            return "00B0960000";
        }
    }

    /**
     * 根据卡内0015文件判断车牌是否写入成功
     */
    public void checkPlateWritten(UserCard userCard, String plateWritten) throws Exception {
        // Runs unless the config is switched off. It passes when the plate parsed from the card's
        // 0015 data contains the expected plate as a substring, so a stored plate with trailing
        // padding still passes; otherwise it throws with both plates in the message.
        if ("true".equals(ConfigManager.getConfig("check_plate_write_success", "true"))) {
            CardInfoParser cardInfoParser = new CardInfoParser(userCard.getF0015());
            String currPlate = cardInfoParser.getPlateNumber();

            if (!TextUtils.isEmpty(currPlate) && currPlate.contains(plateWritten)) {
                //车牌写入成功
            } else {
                throw new Exception("车牌[" + plateWritten + "]写入失败，请重新写卡!(卡内车牌:" + currPlate + ")");
            }
        }
    }

    /**
     * 根据carType和金额计算车型收费类别
     */
    protected VehicleTypeInfo buildVehicleType(int carType, String amount) {

        // The amount is turned into an int by EtcHelper.multiplyToInt with a factor of "1" and
        // then banded. For the car type: up to 7 gives "0b"/1, 8–19 "0c"/2, 20–39 "0d"/3, above 39
        // "0e"/4. Every int falls into one band, so the defaults set first match the lowest band.
        VehicleTypeInfo info = new VehicleTypeInfo();

        if (CarTypeEnum.Car.param.equals(String.valueOf(carType))) {

            info.veTypeString = "0b";
            info.veTypeInt = 1; // 客车1类

            int num = EtcHelper.multiplyToInt(amount, "1");
            if (num <= 7) {
                // 客车1类
                info.veTypeString = "0b";
                info.veTypeInt = 1;
            } else if (num > 7 && num <= 19) {
                // 客车2类
                info.veTypeString = "0c";
                info.veTypeInt = 2;
            } else if (num > 19 && num <= 39) {
                // 客车3类
                info.veTypeString = "0d";
                info.veTypeInt = 3;
            } else if (num > 39) {
                // 客车4类
                info.veTypeString = "0e";
                info.veTypeInt = 4;
            }
        } else {
            // Any carType other than the car value uses the truck bands: up to 2000 gives "0b"/11,
            // 2001–5000 "0c"/12, 5001–10000 "0d"/13, 10001–15000 "0e"/14, above 15000 "0f"/15. For
            // example, "4500" gives "0c" and 12.
            info.veTypeString = "0b";
            info.veTypeInt = 11; // 货车类型1类

            int num = EtcHelper.multiplyToInt(amount, "1");
            if (num <= 2000) {
                // 货车类型1类
                info.veTypeString = "0b";
                info.veTypeInt = 11;
            } else if (num > 2000 && num <= 5000) {
                // 货车类型2类
                info.veTypeString = "0c";
                info.veTypeInt = 12;
            } else if (num > 5000 && num <= 10000) {
                // 货车类型3类
                info.veTypeString = "0d";
                info.veTypeInt = 13;
            } else if (num > 10000 && num <= 15000) {
                // 货车类型4类
                info.veTypeString = "0e";
                info.veTypeInt = 14;
            } else if (num > 15000) {
                // 货车类型5类
                info.veTypeString = "0f";
                info.veTypeInt = 15;
            }
        }

        return info;
    }

    protected Date getOpenCardBeginDate() {
        // Starts as the current time, which is what comes back when the configured value fails to
        // parse as yyyyMMddHHmmss.
        Date date = new Date();
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
            String beginDateString = ConfigManager.getConfig("etc_open_card_begin_date", "20180408080808");
            date = simpleDateFormat.parse(beginDateString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * 同步执行请求, 失败时抛出异常
     */
    protected TaskResult syncExecuteTask(HttpTask httpTask, HashMap<String, Object> values, String simpleError) throws Exception {
        // Runs the request on the calling thread. Only status OK counts as success; any other
        // status is described by describeResult, and a missing result becomes "错误code:" plus the
        // UNKNOWN_ERROR ordinal. A failure throws with the HTTP prefix and simpleError followed by
        // that detail in parentheses, so a result is returned only when its status is OK.
        httpTask.syncExecute(new RequestParams(values));
        TaskResult taskResult = httpTask.getSyncResult();
        boolean isCaidan = false;
        String ext = "";
        if (taskResult != null) {
            switch (taskResult.getStatus()) {
                case OK:
                    isCaidan = true;
                    break;
                default:
                    ext = describeResult(taskResult);
                    break;
            }
        } else {
            ext = "错误code:" + TaskResult.Status.UNKNOWN_ERROR.ordinal();
        }
        if (!isCaidan) {
            //下单失败
            throwApduError(ReportErrorEnum.ERR_HTTP.prefix, simpleError + "(" + ext + ")");
        }
        return taskResult;
    }

    protected String describeResult(TaskResult taskResult) {

        String error = "";

        // For ERROR, a non-empty message replaces the code text; for any other status the message
        // is put in front of it. If the status ordinal were 3 and the message "timeout", the
        // result would be "timeout错误code:3".
        switch (taskResult.getStatus()) {
            case ERROR:
                error = "错误code:" + String.valueOf(taskResult.getStatus().ordinal());
                if (!TextUtils.isEmpty(taskResult.getMessage())) {
                    error = taskResult.getMessage();
                }
                break;
            default:
                error = "错误code:" + String.valueOf(taskResult.getStatus().ordinal());
                if (!TextUtils.isEmpty(taskResult.getMessage())) {
                    error = taskResult.getMessage() + error;
                }
        }
        return error;
    }

    /**
     * 处理额外操作
     */
    public void handleExtra(int successStatus, long amount, HashMap<String, String> extra) throws Exception {
        //空方法
    }

    /**
     * 创建记账卡，若不支持则默认提示
     */
    public void openDebitAccount(EtcBillAddCarBean etcInfo) throws Exception {
        // Throws on every call in this class, so a channel can open a debit account only if its
        // subclass overrides this method.
        throw new Exception("该渠道不支持开通记账卡,请检查卡片类型");
    }

    /**
     * Each reader kind carries a display label, returned by getDisplayText.
     */
    public enum ReaderType {
        POS_IC("手持IC插槽"),
        POS_NFC("手持NFC"),
        PHONE_NFC("手机NFC"),
        BLUETOOTH("手机蓝牙扩展设备");

        private String mDisplayText;

        ReaderType(String text) {
            this.mDisplayText = text;
        }

        public String getDisplayText() {
            return mDisplayText;
        }
    }

    /**
     * Each channel carries the network number matched against card-number prefixes, a display
     * name, and fallback production and test terminal ids. SHAN_DONG and SHAN_DONG_02 share a name
     * and terminal ids but differ in network number; DEFAULT has empty terminal ids.
     */
    public enum EtcChannel {

        GUI_ZHOU("5201", "贵州","025100000001", "055500000001"),    //贵州
        SHAN_XI("6101", "陕西","025100000002", "055500000002"),     //陕西
        JIANG_SU("3201", "江苏","025100000003", "055500000003"),    //江苏
        GUANG_XI("4501", "广西", "025100000004", "055500000004"),    //广西
        GUANG_DONG("4401", "广东","025100000005", "055500000005"),  //广东
        SHAN_DONG("3701", "山东","025100000006", "055500000006"),
        SHAN_DONG_02("3702", "山东","025100000006", "055500000006"),
        GAN_SU("6201", "甘肃","025100000007", "055500000007"),
        LIAO_NING("2101", "辽宁","025100000008", "055500000008"),
        SI_CHUAN("5101", "四川","025100000009", "055500000009"),
        DEFAULT("8888", "默认", "", "");

        private String mNetNo;
        private String mName;
        private String mTerminalIdPro;
        private String mTerminalIdTest;

        /**
         * @param netNo         网络号
         * @param name          省份
         * @param terminalIdPro 生产终端号
         * @param terminalIdTest 测试终端号
         */
        EtcChannel(String netNo, String name, String terminalIdPro, String terminalIdTest) {
            this.mNetNo = netNo;
            this.mName = name;
            this.mTerminalIdPro = terminalIdPro;
            this.mTerminalIdTest = terminalIdTest;
        }

        public String getName() {
            return mName;
        }

        public String getNetNo() {
            return mNetNo;
        }

        public static String getTerminalIdByCardNo(String netNo) {
            // Returns the terminal id of the first constant, in declaration order, whose network
            // number starts the given string, so a full card number works too; for example, a
            // number beginning "4401" uses GUANG_DONG. Empty input or no match gives "".
            if (!TextUtils.isEmpty(netNo)) {
                for (EtcChannel t : values()) {
                    if (netNo.startsWith(t.getNetNo())) {
                        return t.getTerminalId();
                    }
                }
            }
            return "";
        }

        /**
         * 按照渠道,获取对应的终端号
         */
        public String getTerminalId() {
            try {
                // Entries in the configured JSON list come first: the first entry whose netNo
                // equals this channel's, ignoring case, and whose terminalId is non-empty wins. A
                // parse error, or an entry with a null netNo, is logged and ends the search.
                String deviceNoListString = ConfigManager.getConfig("etc_device_no_list", "");
                if (!TextUtils.isEmpty(deviceNoListString)) {
                    List<TerminalIdBean> terminalIdBeanList = (List<TerminalIdBean>) GsonHelper.getInstance().fromJson(deviceNoListString, new TypeToken<List<TerminalIdBean>>() {
                    }.getType());
                    if (!CollectionUtils.isEmpty(terminalIdBeanList)) {
                        for (TerminalIdBean terminalIdBean : terminalIdBeanList) {
                            if (terminalIdBean != null
                                    && terminalIdBean.netNo.equalsIgnoreCase(mNetNo)
                                    && !TextUtils.isEmpty(terminalIdBean.terminalId)) {
                                return terminalIdBean.terminalId;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                AppLog.logException(e);
            }
            // Otherwise the built-in id is chosen by server environment: production gives
            // mTerminalIdPro, any other environment gives mTerminalIdTest, and DEFAULT yields "".
            return EtcPublicFun.getInstance().getServerEnv() == EtcPublicFun.ServerEnv.PRO ? mTerminalIdPro : mTerminalIdTest;

        }

    }

    /**
     * 校验持卡人姓名是否写入成功
     */
    public void checkCardOwnerWritten(UserCard userCard, String newCardOwner) throws Exception {
        if ("true".equals(ConfigManager.getConfig("check_card_owner_write_success", "true"))) {
            // The expected name is cut to its first 10 characters before the check, so a
            // 12-character name is compared, and reported, by its first 10 only.
            if (newCardOwner.length() > 10) {
                newCardOwner = newCardOwner.substring(0, 10);
            }
            CardFile0016 file0016 = new CardFile0016(userCard.getF0016());
            String currCardOwner = file0016.getOwnerName();
            // Passes when the owner name parsed from the card's 0016 data contains the expected
            // name; otherwise it throws with both names in the message.
            if (!TextUtils.isEmpty(currCardOwner) && currCardOwner.contains(newCardOwner)) {
                //姓名写入成功
            } else {
                throw new Exception("持卡人姓名[" + newCardOwner + "]写入失败，请重新写卡!(卡内姓名:" + currCardOwner + ")");
            }
        }
    }
}
