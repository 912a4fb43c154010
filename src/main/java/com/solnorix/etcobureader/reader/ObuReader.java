/*
 * Serves as the shared base for OBU device readers. It holds handles for several device SDKs, the
 * device identity strings and an auth code that subclasses fill in, and it forwards reporting,
 * tracking and logging to the configuration singleton and LogUtils. Most card and device
 * operations here return fixed defaults (0, false, empty strings, -1, 23-byte zero arrays, an
 * empty list), so a subclass overrides only what its hardware supports, while getSnNumber and
 * getBattery must be implemented. The static int constants are status tags passed to reportData,
 * and ConnectStatus maps numeric connection results to named outcomes.
 */
package com.solnorix.etcobureader.reader;

import android.content.Context;

import com.lanritor.main.ArtcObuHandler;
import com.lannovio.android_gvbledevicesdk.manage.sdk.GVObuSDK;
import com.android.recharge.ObuInterface;
import com.elvelin.card.gz.File_0015;
import com.elvelin.gz.hcb.CardReaderDevice;
import com.synevik.util.BytesBuffer;
import com.synevik.util.SimpleUtils;
import com.solnorix.etcobureader.utils.EtcObuConfiguration;
import com.solnorix.etcobureader.utils.LogUtils;

import etc.obu.service.OBUManager;

import java.util.ArrayList;
import java.util.List;

import aldaria.etc.obu.service.wjOBU;

public abstract class ObuReader implements CardReaderDevice {

    /**
     * SDK handles for the different device families; this class never assigns them, so each stays
     * null unless a subclass sets it.
     */
    protected ArtcObuHandler mArtObuHandler;
    protected GVObuSDK mGVObuSDK;
    protected ObuInterface mObuInterface;
    protected OBUManager mObuManager;
    protected wjOBU mWjOBU;

    //obu sn ,用于对比log查看
    protected String sn = "";
    protected String version = "";
    /**
     * Public auth result, 0 until a subclass changes it; nothing in this class writes it.
     */
    public int authCode = 0;
    /**
     * Error text returned by getAuthErr; it stays empty unless a subclass writes it.
     */
    protected String mAuthErr = "";
    /**
     * Device key, MAC and random factor returned by getDevKey, the no-argument getMac and
     * getRandom; these fields are package-private, so only classes in this package can set them.
     */
    String mYmmDevKey = "";
    String mYmmMac = "";
    String mYmmRandom = "";
    /**
     * Bluetooth address returned by getBleAddress.
     */
    String mBlueAddress = "";

    protected static final String COMMAND_READ_0015_PREFIX = "";
    protected static final String COMMAND_READ_0015 = "";
    public static final String tag_805200 = "";
    protected static final String SDPU_AUTH = "";
    protected static final String SDPU_SEND = "";
    protected static final String SDPU_RECV = "";
    protected static final String QILU_NET_NO_3701 = "";
    protected static final String QILU_NET_NO_3702 = "";
    protected static final String QILU_DEVICE_LIMIT_TIP = "";
    /**
     * Status tags passed as the last argument of reportData: the send_ values label outgoing
     * commands and the recv_ values label replies, as PiccReader does with send_apdu_all,
     * send_apdu_unlock, send_apdu_pin and recv_9000.
     */
    public static final int send_apdu_all = 100000;
    public static final int send_apdu_pin = 100020;
    public static final int send_apdu_unlock = 108424;
    public static final int recv_3000 = 103000;
    public static final int recv_4000 = 104000;
    public static final int recv_1020 = 101020;
    public static final int recv_9000 = 109000;
    public static final int recv_0117 = 100117;
    public static final int recv_6983 = 106983;
    public static final int recv_6A83 = 106083;
    public static final int recv_6000 = 106000;


    /**
     * Outcomes of a connection attempt: zero is success and every failure has a negative code.
     */
    public enum ConnectStatus {
        SUCCESS(0, ""),
        CONNECT_FAIL(-1, ""),
        PARAM_WRONG(-2, ""),
        NOT_FOUND(-3, ""),
        NOT_SUPPORT(-4, ""),
        AUTH_FAIL(-5, ""),
        MORE_DEVICE(-10, ""),
        NEED_CHOOSE_OBU_TYPE(-11, ""),     //需要重新选择OBU类型
        AUTH_YMM_FAIL(-12, "");               //接口认证失败

        /**
         * message is not final, and setMessage changes it on the shared enum constant, so every
         * user of that status sees the change.
         */
        int code;
        String message;

        ConnectStatus(int code, String message) {
            this.code = code;
            this.message = message;
        }


        public int getCode() {
            return code;
        }


        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }


        /**
         * Linear search over values(); an unknown code returns NOT_FOUND, so callers cannot tell
         * an unmatched code from a real -3.
         */
        public static ConnectStatus getByCode(int code) {
            for (ConnectStatus status : ConnectStatus.values()) {
                if (status.getCode() == code) {
                    return status;
                }
            }
            return NOT_FOUND;
        }
    }


    protected Context context;

    public ObuReader(Context context) {
        this.context = context;
    }


    /**
     * Delegates to the configuration singleton; PiccReader has the same forwarding because it does
     * not extend this class.
     */
    public void reportData(String scmd, String Tag, String address, int status) {
        EtcObuConfiguration.getObuConfigInstance().reportDataObu(scmd, Tag, address, status);

    }

    public void trackEvent(String category, String action, String label, Object value) {
        EtcObuConfiguration.getObuConfigInstance().trackEventObu(category, action, label, value);
    }


    public void log(String info) {
        LogUtils.i(info);
    }

    /**
     * Copies data into a buffer, pads it with zero bytes until it holds len bytes, then returns
     * getValueN(0, len), the first len bytes, so longer input is cut. Example: {0x12,0x34} with
     * len 4 gives {0x12,0x34,0,0}.
     */
    protected byte[] getBytes(byte[] data, int len) {
        BytesBuffer result = new BytesBuffer(data);
        while (result.length() < len) {
            result.append((byte) 0);
        }
        return result.getValueN(0, len);
    }

    /**
     * len counts hex characters, so it is halved to a byte count: "ABCD" with len 8 becomes two
     * bytes padded to four.
     */
    protected byte[] getLenString(String str, int len) {
        return getBytes(SimpleUtils.hex2bytes(str), len / 2);
    }


    /**
     * 以网络号判定是否山东OBU
     */
    protected boolean isQiluCard(byte[] card0015) {
        // Starts true, so a failure in File_0015 parsing leaves the card treated as Qilu; only a
        // parsed network number that passes the check sets false.
        boolean isQilu = true;
        try {
            File_0015 e15 = new File_0015(card0015);
            String net = SimpleUtils.bytes2hex(e15.getNetNo());
            if (net.length() == 4 && !"".equals(net) && !"".equals(net)) {
                isQilu = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isQilu;
    }


    /**
     * Default for readers without device authentication: reports 0.
     */
    public int intAuthDev() {
        return 0;
    }

    public boolean checkDevice() {
        return false;
    }


    /**
     * 获取mac值
     */
    public String getMac(String cardNo, String key, int cardType, String carFrontNo, String amount) {
        // Default returns an empty MAC; this overload differs from the no-argument getMac, which
        // returns the stored device MAC.
        return "";
    }

    public String getTac() {
        return "";
    }

    /**
     * Default reports -1 without touching the card.
     */
    public int loadCreditWriteCard(String cardInfo0016) throws Exception {
        return -1;
    }

    /**
     * 读0016卡
     */
    public byte[] read0016(String carNum) throws Exception {
        // Default returns 23 zero bytes without reading; read0018 has the same default.
        return new byte[23];
    }

    public boolean read0016ByFun() {
        return false;
    }

    public byte[] read0018(int cardType, String carNum) throws Exception {
        return new byte[23];
    }


    public boolean read0018ByFun() {
        return false;
    }


    /**
     * Default returns a new empty list, never null.
     */
    public List<HcbFile0018> read0018List(int type, String carNum) throws Exception{
        return new ArrayList<HcbFile0018>();
    }

    public boolean isYueTongDevice() {
        return false;
    }


    /**
     * No-op by default.
     */
    public void resetCard() throws Exception {
    }

    public String getAuthErr() {
        return mAuthErr;
    }


    /**
     * 获取obu sn
     */
    public abstract String getSnNumber();


    /**
     * getBattery and getSnNumber are the only abstract methods declared here, so every concrete
     * reader must supply both.
     */
    public abstract String getBattery();


    /***
     * 获取obu设备密钥
     */
    public String getDevKey() {
        return mYmmDevKey;
    }


    /**
     * 获取obu设备MAC
     */
    public String getMac() {
        return mYmmMac;
    }


    /**
     * 获取obu设备随机因子
     */
    public String getRandom() {
        return mYmmRandom;
    }


    public String getBleAddress() {
        return mBlueAddress;
    }


}
