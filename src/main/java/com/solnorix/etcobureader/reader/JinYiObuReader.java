/*
 * Wraps an ObuInterface device handle as a card reader that accepts APDUs as bytes or hex strings,
 * sends them to the device and returns the card data without its two trailing status bytes.
 * Failure status codes become exceptions, and sends and receives are reported through reportData
 * and trackEvent. The constructor takes the serial, version, device name and VerId from the device
 * once; later calls use them to choose the authorization path and to limit which cards a device
 * may read. Authorization (intAuthDevEx) takes random and mac values from a JSON device list. For
 * devices that pass isYmmSDDevice, it instead computes a MAC over a fresh random from a device
 * key, which is fetched over HTTP and cached in CacheStore. read0018 and read0016 ask the device
 * for parsed records and turn them back into fixed byte layouts.
 */
package com.solnorix.etcobureader.reader;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.recharge.ObuInterface;
import com.storage.cache.CacheStore;
import com.lannovio.bluetooth.manage.BleApi;
import com.lannovio.bluetooth.manage.MyUtil;
import com.google.gson.reflect.TypeToken;
import com.elvelin.gz.hcb.CardReaderDevice;
import com.elvelin.utils.ApduException;
import com.synevik.util.BytesBuffer;
import com.synevik.util.SimpleUtils;
import com.solnorix.json.GsonHelper;
import com.solnorix.etcdevice.brand.jingyi.bean.HcbAuthBean;
import com.solnorix.etcdevice.brand.jingyi.bean.JinYiAuthDevice;
import com.solnorix.etcobureader.utils.EtcObuConfiguration;
import com.solnorix.etc.exception.ObuAckException;
import com.solnorix.etcobureader.utils.ObuAckStatusCode;
import com.xinlian.cardsdk.Jni;
import com.xinlian.cardsdk.crypto.MacUtils;
import com.xinlian.cardsdk.crypto.SdkCipher;

import etc.obu.data.CardOwner;
import etc.obu.data.CardTransactionRecord;
import com.lannovio.android_gvbledevicesdk.manage.bean.DeviceInformation;
import etc.obu.data.ReturnStatus;
import etc.obu.data.ServiceStatus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class JinYiObuReader extends ObuReader implements CardReaderDevice {
    /**
     * Milliseconds; doPost uses it for both the connection timeout and the socket timeout.
     */
    private static final int TIMEOUT = 20000;
    /**
     * CacheStore key for the cached getYmmAuth response; intAuthDevEx blanks it together with
     * YMM_HCB_DEVKEY when either fetch fails.
     */
    private static final String YMM_DEVKEY = "devkey";
    /**
     * CacheStore key for the cached getYmmHcbAuth response, whose serial sits under content.sn.
     */
    private static final String YMM_HCB_DEVKEY = "hcbdevkey";
    /**
     * Set only by the constructor, when the device serial starts with "4402".
     */
    private boolean isYueTong = false;
    private DeviceInformation info;
    /**
     * The constructor replaces this with the config value, which may be null. Only the literal
     * "false" turns off the card check in apdu(String); null or any other value keeps it on,
     * because !"false".equals(null) is true.
     */
    private String mQiluLimitJinYi = "true";
    /**
     * Fallback device list for intAuthDevEx, used when the config entry is missing or shorter than
     * 10 characters. Each entry is matched on deviceName and on version as a substring.
     */
    private String auth_device = "[{\"deviceName\":\"GV_HCB_Q1\",\"random\":\"BB7B\",\"mac\":\"CD304676\",\"version\":\"V2.0.1\"},{\"deviceName\":\"GV_HCB_Q1\",\"random\":\"BB7B\",\"mac\":\"CD304676\",\"version\":\"V2.0.0\"},{\"deviceName\":\"GV_HCB_Q1\",\"random\":\"BB7B\",\"mac\":\"CD304676\",\"version\":\"NV2.0.0\"},{\"deviceName\":\"JY__BT_WX\",\"random\":\"BB7B\",\"mac\":\"CD304676\",\"version\":\"V5.0.0\"},{\"deviceName\":\"SD_BT_WX\",\"random\":\"1234\",\"mac\":\"4B8AF3D1\",\"version\":\"V3.0.0\"},{\"deviceName\":\"SD_BT_WX\",\"random\":\"1234\",\"mac\":\"4B8AF3D1\",\"version\":\"V3.1.0\"}]";
    private String mDeviceName = "";
    /**
     * Serial prefix that turns on the card check for reads whose command starts with 00B09500.
     */
    private static final String QILU_SN_PREFIX = "3701";

    /**
     * If getDeviceInformation returns null, sn stays "", mDeviceName stays "" and mVerId stays
     * null. In that case isYmmSDDevice is false and nothing in the device list can match.
     */
    JinYiObuReader(Context context, ObuInterface obu) {
        super(context);
        sn = "";
        mQiluLimitJinYi = EtcObuConfiguration.getObuConfigInstance().getParamValue("etc_qilu_limit_jinyi");
        mObuInterface = obu;
        info = mObuInterface.getDeviceInformation();
        if (null != info) {
            sn = info.Sn;
            version = info.Version;
            mDeviceName = info.DevName;
            mVerId = info.VerId;
            if (sn.startsWith("4402")) isYueTong = true;
        }
    }

    public DeviceInformation getDeviceInfo() {
        return info;
    }

    /**
     * Returns the stored authCode without contacting the device; intAuthDevEx is what runs
     * authorization and sets it.
     */
    @Override
    public int intAuthDev() {
        return authCode;
    }

    /**
     * 判断是不是越通设备
     */
    @Override
    public boolean isYueTongDevice() {
        return isYueTong;
    }

    /**
     * Matches by substring, so a version such as "XV3.0.0-b" also returns true.
     */
    private boolean verifyDefault() {
        if (version.contains("V2.0.1")) return true;
        if (version.contains("V2.0.0")) return true;
        if (version.contains("NV2.0.0")) return true;
        if (version.contains("V3.0.0")) return true;
        return false;
    }

    /**
     * Does nothing; disconnecting is done in CloseCard.
     */
    @Override
    public void CloseDevice() throws Exception {

    }

    @Override
    public void OpenDevice(Map<String, Object> map) throws Exception {

    }

    /**
     * Sends a one-byte command and ignores the reply buffer. It always returns an empty array,
     * whatever the device answers.
     */
    @Override
    public byte[] OpenCard() throws Exception {
        //判断IC卡状态
        byte[] data = new byte[400];
        data[0] = (byte) 0xA2;
        byte[] result = new byte[400];
        // The length argument of 1 means only data[0] of the 400-byte buffer is sent.
        mObuInterface.transCommand(false, (byte) 1, data, 1, result);
        return new byte[0];
    }

    @Override
    public void CloseCard() throws Exception {
        // Disconnects the whole device, not only the card session, so later APDUs need a fresh
        // connection.
        if (mObuInterface != null) {
            mObuInterface.disconnectDevice();
        }
    }

    /**
     * 提供apdu命令交互
     */
    @Override
    public byte[] apdu(byte[] transInfo) throws Exception {
        // 接收卡返回数据
        byte[] RecBuf = new byte[400];
        // 传APDU命令
        ServiceStatus ss = mObuInterface.transCommand(false, (byte) 1, transInfo, transInfo.length, RecBuf);
        // The status word comes from BleApi and not from RecBuf, so it must be read right after
        // transCommand, before another exchange replaces it.
        int swStatus = BleApi.getSwStatus();
        byte[] result;
        // 61xx 表示还有数据，发送取响应命令
        if (swStatus >= 0x6100 && swStatus < 0x6200) {
            // For 61xx it sends GET RESPONSE (00 C0 00 00 00) recursively and returns only that
            // result; the data of this first reply is dropped.
            result = apdu(new byte[]{0x00, (byte) 0xC0, 0x00, 0x00, 0x00});
            return result;
        }
        //状态字为9000表示成功，返回卡数据
        if (swStatus == 0x9000) {
            MyUtil.writeLog(ss.getServiceInfo());
            String hex = SimpleUtils.bytes2hex(RecBuf);
            BytesBuffer buffer = new BytesBuffer();
            // Takes the hex length of getServiceInfo as the full reply including its status word.
            // For example, 12 hex chars are 6 bytes; minus the 2 status bytes, 4 bytes are copied
            // from RecBuf.
            buffer.append(RecBuf, 0, ss.getServiceInfo().length() / 2 - 2);
            result = buffer.getValue();
            return result;
        }
        //如果返回卡返回状态码则,抛出异常
        throw new ApduException(Integer.toHexString(swStatus).toUpperCase());
    }

    /**
     * 提供APDU命令接口
     */
    @Override
    public byte[] apdu(String transInfo) throws Exception {
        /**
         * 发送APDU命令
         */
        if (null != transInfo && transInfo.length() > 0) {
            //获取与蓝牙设备交互确认码，根据返回的状态做特定的交互处理
            byte SymbolCode = BleApi.getAckStatus();
            String name = JinYiObuReader.class.getSimpleName();
            // The category only labels the reportData calls and does not change what is sent.
            // PIN-like prefixes become send_apdu_pin, "8424" becomes send_apdu_unlock, and
            // everything else send_apdu_all.
            int dataType = send_apdu_all;
            if (transInfo.startsWith("0020") ||
                    transInfo.startsWith("888888") ||
                    transInfo.startsWith("123456") ||
                    transInfo.startsWith("313233343536")) {
                dataType = send_apdu_pin;
            }

            if (transInfo.startsWith("8424")) {
                dataType = send_apdu_unlock;
            }

            reportData(transInfo, "apduSend", "JinYiObuReader", dataType);
            // The ack status was read before this command is sent, so it reflects the previous
            // exchange. Any code that ObuAckStatusCode recognises aborts with ObuAckException;
            // UN_KNOWN means no match, so processing continues.
            ObuAckStatusCode ak = ObuAckStatusCode.getByCode(SymbolCode);
            if (ak != ObuAckStatusCode.UN_KNOWN) {
                trackEvent("etc_data", "oub_read_card", "OBU_read_card_fail", 1);
                reportData(ak.getMessage(), "apduRecv", "JinYiObuReader", dataType);
                throw new ObuAckException(ak.getMessage());
            }
            // Java bytes are signed, so any ack from 0x80 to 0xFF counts as negative here. Such an
            // ack disconnects the device and returns null, unless the check above already matched
            // it.
            if (SymbolCode < 0) {
                mObuInterface.disconnectDevice();
                return null;
            }
            name = JinYiObuReader.class.getSimpleName();
            if (SymbolCode == (byte) 0xFC) {//A2之后开始发送APDU
                //判断IC卡状态
                byte[] data = new byte[400];
                data[0] = (byte) 0xA2;
                byte[] result = new byte[400];
                mObuInterface.transCommand(false, (byte) 1, data, 1, result);
            }
            // One timer serves both the 0015 and the 0016 logs; it starts just before cardCommand,
            // so the logs measure the device round trip only.
            long read0015time = System.currentTimeMillis();
            // The hex reply includes the two trailing status bytes; the success branch below
            // strips them.
            String hex = mObuInterface.cardCommand(transInfo);

            // Tracks the last four hex chars of the raw reply for 805200 commands. A shorter
            // string is sent whole, and null is sent as null.
            if (transInfo.startsWith("805200")) {
                String verHex = hex;
                try {
                    if (verHex != null && verHex.length() >= 4) {
                        verHex = verHex.substring(verHex.length() - 4, verHex.length());
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                trackEvent("etc_data", "label_obu_blue_sdk", "key_8052_qian_0426", verHex);
            }
            // The status of the command just sent. 6A83 and 6983 get their own report codes and an
            // ApduException carrying that code.
            ReturnStatus r = mObuInterface.getErrCode();
            int serviceCode = r.getStatus();
            if (serviceCode == 0x6A83) {
                trackEvent("etc_data", "oub_read_card", "OBU_read_card_fail", 1);
                reportData("6A83", "apduRecv", "JinYiObuReader", recv_6A83);
                throw new ApduException("6A83");
            }

            if (serviceCode == 0x6983) {
                trackEvent("etc_data", "oub_read_card", "OBU_read_card_fail", 1);
                reportData("6983", "apduRecv", "JinYiObuReader", recv_6983);
                throw new ApduException("6983");
            }

            name = JinYiObuReader.class.getSimpleName();
            // Only these two PIN-verify commands treat a null reply as an error; for other
            // commands a null reply goes on to the status checks.
            if ("0020000006313233343536".equals(transInfo) || "0020000003123456".equals(transInfo)) {
                if (hex == null) {
                    throw new ApduException(600);//电子标签无响应
                }
            }

            // Status 0 counts as success. For example, hex "0102039000" is 5 bytes, the last 2 are
            // dropped and 010203 is returned. Replies of 0 or 1 byte are returned unchanged.
            if (serviceCode == 0) {
                reportData(hex, "apduRecv", "JinYiObuReader", recv_9000);
                BytesBuffer buffer = new BytesBuffer();
                byte[] data = SimpleUtils.hex2bytes(hex);
                if (data.length > 1) {
                    buffer.append(data, 0, data.length - 2);
                    String qiluCmdHex = "00B09500";
                    // The card check runs only on 00B09500 reads by devices whose serial starts
                    // with 3701, and only while the config value is not "false". It checks the
                    // stripped data, so a non-matching card aborts before any data is returned.
                    if (transInfo.startsWith(qiluCmdHex) && sn.startsWith(QILU_SN_PREFIX) && !"false".equals(mQiluLimitJinYi)) {
                        if (!isQiluCard(buffer.getValue())) {
                            throw new Exception("齐鲁蓝牙设备只能用于鲁通卡:sn=" + sn);
                        }
                    }
                    if (transInfo.startsWith("00B09500"))
                        Log.e("JinYiObuReader", "read0015time:" + String.valueOf(System.currentTimeMillis() - read0015time));
                    else if (transInfo.startsWith("00B09600"))
                        Log.e("JinYiObuReader", "read0016time:" + String.valueOf(System.currentTimeMillis() - read0015time));
                    return buffer.getValue();
                } else {
                    return SimpleUtils.hex2bytes(hex);
                }
            }
            // Any other non-zero status is tracked and reported with the status as its code. It is
            // then thrown with the user message that JinYiErrTransEnum maps from the error string.
            int errCode = serviceCode;
            String errMsg = r.getErrString();
            trackEvent("etc_data", "oub_read_card", "OBU_read_card_fail", 1);
            reportData(errMsg, "apduRecv", "JinYiObuReader", errCode);
            throw new Exception(JinYiErrTransEnum.getUserGuide(errMsg));
        }
        // A null or empty command returns null without contacting the device.
        return null;
    }

    @Override
    public String getSnNumber() {
        return sn;
    }

    /**
     * Queries the device again on each call, so the value is current; it returns "" when there is
     * no interface or no info.
     */
    @Override
    public String getBattery() {
        if (mObuInterface != null) {
            DeviceInformation deviceInformation = mObuInterface.getDeviceInformation();
            if (deviceInformation != null) {
                return deviceInformation.Battery;
            }
        }
        return "";
    }

    /**
     * Returning true tells callers to use read0018 and read0018List, where the device itself
     * parses the records, instead of reading them APDU by APDU.
     */
    @Override
    public boolean read0018ByFun() {
        return true;
    }

    /**
     * Any non-zero service code throws before any records are used. Each record is turned into
     * bytes by toBytes and the results are concatenated. A record that fails to convert, for
     * example one with a non-numeric amount, is skipped, so the output can hold fewer records than
     * the device returned.
     */
    @Override
    public byte[] read0018(int count, String cmd) throws Exception {
        reportData("fastReadCard0018:" + cmd, "apduSend", "JinYiObuReader", 100020);
        List<CardTransactionRecord> recordList = new ArrayList<CardTransactionRecord>();
        long read0018start = System.currentTimeMillis();
        ServiceStatus status = mObuInterface.readCardTransactionRecord(cmd, count, recordList);
        Log.e("JinYiObuReader", "read0018time:" + String.valueOf(System.currentTimeMillis() - read0018start));
        BytesBuffer result = new BytesBuffer();
        if (status.getServiceCode() != 0) {
            throw new ApduException("JinYiObuReader read 0018 fail");
        }
        for (int i = 0; i < recordList.size(); i++) {
            try {
                byte[] oneValue = toBytes(recordList.get(i));
                result.append(oneValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result.getValue();
    }

    /**
     * The same device read as read0018, but mapped to HcbFile0018 objects. A parse failure leaves
     * amount or transactionType at their defaults and still adds the record. The amount is parsed
     * as decimal and the type as hex: "0A" gives 10.
     */
    @Override
    public List<HcbFile0018> read0018List(int count, String cmd) throws Exception {
        reportData("fastReadCard0018:" + cmd, "apduSend", "JinYiObuReader", 100020);
        List<CardTransactionRecord> recordList = new ArrayList<CardTransactionRecord>();
        List<HcbFile0018> files = new ArrayList<HcbFile0018>();
        long read0018start = System.currentTimeMillis();
        ServiceStatus status = mObuInterface.readCardTransactionRecord(cmd, count, recordList);
        Log.e("JinYiObuReader", "read0018time:" + String.valueOf(System.currentTimeMillis() - read0018start));
        if (status.getServiceCode() != 0) {
            throw new ApduException("JinYiObuReader read 0018 fail");
        }
        for (int i = 0; i < recordList.size(); i++) {
            CardTransactionRecord record = recordList.get(i);
            HcbFile0018 file = new HcbFile0018();
            file.transactionTrack = record.getOnlineSn();
            file.overdraftLimit = record.getOverdrawLimit();
            try {
                file.amount = Integer.parseInt(record.getTransAmount());
                file.transactionType = Integer.parseInt(record.getTransType(), 16);
            } catch (Exception e) {
                e.printStackTrace();
            }
            file.terminalNumber = record.getTerminalNo();
            file.transactionDate = record.getTransDate();
            file.transactionTime = record.getTransTime();
            files.add(file);
        }
        return files;
    }

    /**
     * Field order is fixed and matches what consumers of read0018 expect. The amount is the
     * decimal string turned into an int, then htonl puts it in network byte order (4 bytes,
     * big-endian). Integer.valueOf throws on a non-numeric amount; read0018 catches that and skips
     * the record.
     */
    private byte[] toBytes(CardTransactionRecord record) {
        //4
        BytesBuffer buffer = new BytesBuffer();
        buffer.append(getLenString(record.getOnlineSn(), 4));
        //6
        buffer.append(getLenString(record.getOverdrawLimit(), 6));
        //4
        buffer.append(SimpleUtils.htonl(Integer.valueOf(record.getTransAmount())));
        //1,2
        buffer.append(getLenString(record.getTransType(), 2));
        //12
        buffer.append(getLenString(record.getTerminalNo(), 12));
        //4
        buffer.append(getLenString(record.getTransDate(), 8));
        //3
        buffer.append(getLenString(record.getTransTime(), 6));
        return buffer.getValue();
    }


    /**
     * Reads one owner record from the device and returns it re-serialised by to0016Bytes. A
     * non-zero service code throws instead.
     */
    @Override
    public byte[] read0016(String cmd) throws Exception {
        reportData("read0016:" + cmd, "apduSend", "JinYiObuReader", send_apdu_all);
        CardOwner owenr = new CardOwner();
        ServiceStatus status = mObuInterface.readCardOwnerRecord(cmd, owenr);
        BytesBuffer result = new BytesBuffer();
        if (status.getServiceCode() != 0) {
            throw new ApduException("JinYiObuReader read read0016 fail");
        }
        result.append(to0016Bytes(owenr));


        return result.getValue();
    }

    /**
     * Padding only adds bytes. After the two id fields and the GBK name, the whole buffer is
     * zero-padded to 22 bytes; after the license number (platform charset), to 54. A name longer
     * than the space left pushes every later field along. If GBK is unavailable, the name and its
     * padding are both skipped.
     */
    private byte[] to0016Bytes(CardOwner owner) {
        BytesBuffer buffer = new BytesBuffer();
        buffer.append(getLenString(owner.getOwnerId(), 2));
        buffer.append(getLenString(owner.getStaffId(), 2));
        try {
            buffer.append(owner.getOwnerName().getBytes("gbk"));
            while (buffer.length() < 11 * 2) {
                buffer.append((byte) 0);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        buffer.append(owner.getOwnerLicenseNumber().getBytes());
        while (buffer.length() < 27 * 2) {
            buffer.append((byte) 0);
        }
        buffer.append(getLenString(owner.getOwnerLicenseType(), 2));
        return buffer.getValue();
    }

    /**
     * Configured-list path: entries are matched by name and by version substring. No list or no
     * match leaves isAuthSuccess false, and authCode is set to 0 without contacting the device.
     * Ymm path: the key fetch failing is caught, both caches are blanked, mAuthErr keeps the
     * message, and authDevice stays null. randomLen counts bytes, so "BB7B" (4 hex chars) gives 2.
     */
    private int intAuthDevEx() {
        int code = 0;
        boolean isAuthSuccess = true;
        boolean isEtcDevice = true;
        JinYiAuthDevice authDevice = null;
        if (isYmmSDDevice()) {
            mAuthErr = "";
            isEtcDevice = false;
            try {
                // "true" selects the encrypted devkey service; any other value, including null,
                // selects the query-by-serial service.
                String enable = EtcObuConfiguration.getObuConfigInstance().getParamValue("etc_ymm_device_ymm_api");
                if ("true".equals(enable)) {
                    authDevice = getYmmAuth(sn);
                } else {
                    authDevice = getYmmHcbAuth(sn);
                }
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    CacheStore.put(YMM_DEVKEY, "");
                    CacheStore.put(YMM_HCB_DEVKEY, "");
                } catch (Exception exx) {
                    exx.printStackTrace();
                }
                mAuthErr = e.getMessage();
            }
        } else {
            //获取配置设备列表
            List<JinYiAuthDevice> authDevices = new ArrayList<JinYiAuthDevice>();
            String dConf = EtcObuConfiguration.getObuConfigInstance().getParamValue("etc_jinyi_auth_device");
            // A missing or short config entry falls back to the built-in list.
            if (dConf == null || dConf.length() < 10) dConf = auth_device;
            // A parse result that is null or empty leaves authDevices empty, which leads to the
            // no-match outcome.
            List<JinYiAuthDevice> xxx = (List<JinYiAuthDevice>) GsonHelper.getInstance().fromJson(dConf, new TypeToken<List<JinYiAuthDevice>>() {
            }.getType());
            if (xxx != null && xxx.size() > 0) {
                authDevices.clear();
                authDevices.addAll(xxx);
            }

            if (authDevices.size() > 0) {
                isAuthSuccess = false;
                // The loop does not break, so when several entries match, the last one wins.
                for (int i = 0; i < authDevices.size(); i++) {
                    if (mDeviceName.equals(authDevices.get(i).deviceName)) {
                        if (version.contains(authDevices.get(i).version)) {
                            authDevice = authDevices.get(i);
                            isAuthSuccess = true;
                        }
                    }
                }
            } else {
                isAuthSuccess = false;
            }
        }

        if (isAuthSuccess) {
            // On this path isAuthSuccess is true only after a match, so authDevice is set. If the
            // device call throws, code stays 0.
            if (isEtcDevice != false) {
                try {
                    int randomLen = authDevice.random.length() / 2;
                    String random = authDevice.random;
                    String mac = authDevice.mac;
                    code = mObuInterface.intAuthDev(randomLen, random, mac);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                // Starting at -1 means that a null authDevice or a failed first attempt both lead
                // to the retry with fixed parameters below.
                code = -1;
                if (authDevice != null) {
                    try {
                        int randomLen = authDevice.random.length() / 2;
                        String random = authDevice.random;
                        String mac = authDevice.mac;
                        code = mObuInterface.intAuthDev(randomLen, random, mac);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        code = -1;
                    }
                }
                // 授权失败时使用默认参数再授权一次
                if (code != 0) {
                    try {
                        int randomLen = 2;
                        String random = "BB7B";
                        String mac = "CD304676";
                        code = mObuInterface.intAuthDev(randomLen, random, mac);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            // authCode keeps the outcome; a non-zero code is also reported under 103000.
            authCode = code;
            if (code != 0) {
                reportData("intAuthDev:" + code, "apduAuth", "JinYiObuReader", 103000);
            }
        } else {
            authCode = 0;
        }

        return authCode;
    }

    /**
     * Copied from the device info in the constructor; isYmmSDDevice parses it as a decimal number.
     */
    private String mVerId;

    // 设备名以JY开头、序列号以设备名去掉JY后的部分结尾且VerId不小于200的设备
    private boolean isYmmSDDevice() {
        boolean isYmm = false;
        try {
            if (mDeviceName.startsWith("JY") && sn.endsWith(mDeviceName.replace("JY", ""))) {
                try {
                    int verId = Integer.parseInt(mVerId);
                    if (verId >= 200) isYmm = true;
                } catch (Exception exx) {
                    exx.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isYmm;
    }


    /**
     * A cache hit needs cached JSON longer than 10 chars whose "sn" equals devid; otherwise the
     * key is fetched through doSDKSafePost. The reply needs code "000000" and a non-empty
     * data.devkey. The MAC is the first 8 chars of pboc3DesMac over a new random, and both are
     * also kept in mYmmRandom and mYmmMac. No MAC means an exception that carries the reply text.
     */
    private JinYiAuthDevice getYmmAuth(String devid) throws Exception {
        String respText = "";
        boolean hasDevKey = false;
        try {
            respText = CacheStore.get(YMM_DEVKEY);
            if (respText != null && respText.length() > 10 &&
                    !TextUtils.isEmpty(devid) &&
                    devid.equals(new JSONObject(respText).getString("sn"))) {
                hasDevKey = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (hasDevKey == false) {
            JSONObject jsonParam = new JSONObject();
            jsonParam.put("devid", devid);
            String respCipher = doSDKSafePost("http://obu-auth.example:8081/sdhwmcfe/ltkuser/getdevkey", jsonParam.toString());
            respText = respCipher;
        }

        JSONObject respObject = new JSONObject(respText);
        // A reply without "code" gets "err999", so it fails the success check.
        String pCode = respObject.optString("code", "err999");
        JinYiAuthDevice authDevice = new JinYiAuthDevice();
        if ("000000".equals(pCode)) {
            JSONObject pData = respObject.optJSONObject("data");
            mYmmDevKey = pData.optString("devkey");
            if (!TextUtils.isEmpty(mYmmDevKey)) {
                String guid = UUID.randomUUID().toString();
                authDevice.random = Jni.getRandom(4, guid.replaceAll("-", ""));
                mYmmRandom = authDevice.random;
                try {
                    String tempKey = MacUtils.pboc3DesMac(authDevice.random, mYmmDevKey).substring(0, 8);
                    authDevice.mac = tempKey;
                    mYmmMac = tempKey;
                } catch (Exception ptx) {
                    ptx.printStackTrace();
                    throw new Exception("ymm getSn=PBOC_3DES_MAC fail " + ptx.getMessage() + "|device=" + mDeviceName + "|sn=" + devid);
                }
            }
        }

        if (TextUtils.isEmpty(authDevice.mac)) {
            throw new Exception("ymm getSn mac=" + respText + "|device=" + mDeviceName + "|sn=" + devid);
        }

        // Only a freshly fetched reply is cached, with "sn" added so that the cache check above
        // can match it next time.
        if (hasDevKey == false) {
            try {
                CacheStore.put(YMM_DEVKEY, respObject.put("sn", devid).toString());
            } catch (Exception tx) {
                tx.printStackTrace();
            }
        }


        return authDevice;
    }

    /**
     * Sends a POST with no body; the parameters travel in the URL. Lines are joined without
     * separators. The non-200 exception is thrown inside the try, so the catch wraps it again:
     * callers see "http exception=(...http fail code=...)".
     */
    private String doPost(String url, String tag) throws Exception {
        DefaultHttpClient httpclient = new DefaultHttpClient();
        httpclient.getParams().setParameter("http.connection.timeout", Integer.valueOf(TIMEOUT));
        httpclient.getParams().setParameter("http.socket.timeout", Integer.valueOf(TIMEOUT));

        InputStream input = null;
        BufferedReader br = null;
        HttpPost httpPost = new HttpPost(url);
        try {
            HttpResponse response = httpclient.execute(httpPost);
            int httpCode = response.getStatusLine().getStatusCode();
            if (httpCode != 200) {
                httpPost.abort();
                // Nulling httpPost stops the catch block from aborting the same request a second
                // time.
                httpPost = null;
                Log.e("JinYiYmm", "httpCode:" + httpCode);
                throw new Exception(tag + "ymm getSn=http fail code=" + httpCode + "(" + sn + mDeviceName + ")");
            }

            HttpEntity entity = response.getEntity();

            input = entity.getContent();
            br = new BufferedReader(new InputStreamReader(input));
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            String httpContent = sb.toString();
            Log.e("JinYiYmm", "httpContent length:" + httpContent.length());
            return httpContent;
        } catch (Exception e) {
            if (httpPost != null) {
                httpPost.abort();
            }
            throw new Exception(tag + "ymm getSn http exception=(" + e.getMessage() + ")(" + sn + mDeviceName + ")");
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Encrypts the JSON with SdkCipher and appends it as the msg query parameter exactly as
     * returned by encrypt. It decrypts the reply before returning it. Encrypt, HTTP and decrypt
     * failures each throw with their own message.
     */
    private String doSDKSafePost(String urlStr, String content) throws Exception {
        String msg = "";
        try {
            msg = SdkCipher.encrypt(content);
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("ymm getSn encrypt=" + e.getMessage() + "|device=" + mDeviceName + "|sn=" + sn);
        }
        String respCipher = doPost(urlStr + "?msg=" + msg, "(ymmApi)");
        try {
            String respDecrypt = SdkCipher.decrypt(respCipher);
            Log.e("JinYiYmm", "httpDecrypt length:" + (respDecrypt == null ? 0 : respDecrypt.length()));
            return respDecrypt;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new Exception("ymm getSn decrypt=" + ex.getMessage() + "|device=" + mDeviceName + "|sn=" + sn);
        }
    }

    /**
     * The cache matches on content.sn. Otherwise the key is fetched with doPost, with the serial
     * as a query parameter. The reply must parse as HcbAuthBean with status "OK" and a non-empty
     * content.devKey. A parse failure or another status leaves mac empty, which leads to the throw
     * below.
     */
    private JinYiAuthDevice getYmmHcbAuth(String devid) throws Exception {
        String respText = "";
        boolean hasDevKey = false;
        try {
            respText = CacheStore.get(YMM_HCB_DEVKEY);
            if (respText != null && respText.length() > 10 &&
                    !TextUtils.isEmpty(devid) &&
                    devid.equals(new JSONObject(respText).getJSONObject("content").getString("sn"))) {
                hasDevKey = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (hasDevKey == false) {
            String url = "http://etcext.example/mobile/query-ql-sn-info";
            try {
                String respCipher = doPost(url + "?sn=" + devid, "(hcbApi)");
                respText = respCipher;
            } catch (Exception exx) {
                // The failure is tracked under the serial before the doPost exception goes on to
                // intAuthDevEx.
                trackEvent("etc_data", "label_obu_blue_auth_ymm", "key_auth_ymm_device_fail", devid);
                throw exx;
            }
        }

        JinYiAuthDevice authDevice = new JinYiAuthDevice();


        HcbAuthBean pAuth = null;
        try {
            pAuth = (HcbAuthBean) GsonHelper.getInstance().fromJson(respText, new TypeToken<HcbAuthBean>() {
            }.getType());
        } catch (Exception ez) {
            ez.printStackTrace();
        }

        if (pAuth != null && "OK".equals(pAuth.status)) {
            if (pAuth.content != null && !TextUtils.isEmpty(pAuth.content.devKey)) {
                mYmmDevKey = pAuth.content.devKey;
                if (!TextUtils.isEmpty(mYmmDevKey)) {
                    String guid = UUID.randomUUID().toString();
                    authDevice.random = Jni.getRandom(4, guid.replaceAll("-", ""));
                    mYmmRandom = authDevice.random;
                    try {
                        authDevice.mac = MacUtils.pboc3DesMac(authDevice.random, mYmmDevKey).substring(0, 8);
                        mYmmMac = authDevice.mac;
                    } catch (Exception ptx) {
                        ptx.printStackTrace();
                        trackEvent("etc_data", "label_obu_blue_auth_ymm", "key_auth_ymm_device_fail", devid);
                        throw new Exception("(hcbApi)ymm getSn=PBOC_3DES_MAC fail " + ptx.getMessage() + "(" + devid + mDeviceName + ")");
                    }
                }
            } else {
                trackEvent("etc_data", "label_obu_blue_auth_ymm", "key_auth_ymm_device_fail", devid);
                throw new Exception("(hcbApi)ymm getSn mac=" + respText + "(" + devid + mDeviceName + ")");
            }
        }

        if (TextUtils.isEmpty(authDevice.mac)) {
            trackEvent("etc_data", "label_obu_blue_auth_ymm", "key_auth_ymm_device_fail", devid);
            throw new Exception("(hcbApi)ymm getSn mac=" + respText + "(" + devid + mDeviceName + ")");
        }

        // Runs after every success, cache hit included, and is outside any try, so a cache write
        // failure reaches the caller.
        CacheStore.put(YMM_HCB_DEVKEY, respText);


        return authDevice;
    }

}
