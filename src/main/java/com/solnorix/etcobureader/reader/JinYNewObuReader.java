/*
 * Drives a Jinyi Bluetooth OBU through the GVObuSDK rather than a direct card link. The
 * constructor caches device details and initializes the device, OpenCard and resetCard repeat that
 * initialization, and CloseCard disconnects. Card commands travel as hex strings through
 * apdu(String), which sends one command over cosChannel, reports send and receive codes, maps
 * error results to exceptions and strips the status word from successful replies. intAuthDev
 * authenticates only matching firmware, and getSnNumber queries the serial number at most once.
 */
package com.solnorix.etcobureader.reader;

import android.content.Context;

import com.lannovio.android_gvbledevicesdk.manage.bean.DeviceInformation;
import com.lannovio.android_gvbledevicesdk.manage.bean.DeviceInitResult;
import com.lannovio.android_gvbledevicesdk.manage.bean.ResultInfo;
import com.lannovio.android_gvbledevicesdk.manage.sdk.GVObuSDK;
import com.elvelin.gz.hcb.CardReaderDevice;
import com.elvelin.utils.ApduException;
import com.synevik.util.BytesBuffer;
import com.synevik.util.SimpleUtils;

import java.util.Map;

/**
 * Jinyi 藍牙終端操作命令
 */
public class JinYNewObuReader extends ObuReader implements CardReaderDevice {
    /**
     * 设备名称
     */
    private String mDeviceName = "";
    /**
     * 初始化流程,获取sn重试机制,连接设备前设置为true
     */
    private boolean mRetrySn = true;
    /**
     * 应用版本
     */
    private String mVerId;

    /**
     * 电量
     */
    private String mBattery;

    /**
     * 设备内部认证 DESKey
     */
    private static final String DESKEY = "YOUR_DES_KEY";
    /**
     * 设备内部认证 pin
     */
    private static final String PIN = "YOUR_PIN";
    /**
     * Serial numbers of this length or shorter count as missing and trigger the single query in
     * getSnNumber.
     */
    private static final int SN_MIN_LENGTH = 10;


    JinYNewObuReader(Context context, GVObuSDK mGVObuSDK) {
        super(context);
        this.mGVObuSDK = mGVObuSDK;
        mRetrySn = true;
        // The cached fields are filled only when the SDK returns device information; otherwise
        // they are left unchanged.
        DeviceInformation deviceInformation = this.mGVObuSDK.getDeviceInformation();
        if (deviceInformation != null) {
            sn = deviceInformation.Sn;
            version = deviceInformation.Version;
            mVerId = deviceInformation.VerId;
            mDeviceName = deviceInformation.DevName;
            mBattery = deviceInformation.Battery;
            mBlueAddress = deviceInformation.DevAddress;
        }

        DeviceInitResult deviceInitResult = new DeviceInitResult();
        this.mGVObuSDK.deviceInitialize(deviceInitResult);
    }

    @Override
    public byte[] OpenCard() throws Exception {
        try {
            DeviceInitResult deviceInitResult = new DeviceInitResult();
            // Exceptions from initialization are printed and swallowed, and an empty array is
            // returned in either case.
            mGVObuSDK.deviceInitialize(deviceInitResult);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new byte[0];
    }

    @Override
    public void CloseCard() throws Exception {
        if (mGVObuSDK != null) {
            mGVObuSDK.disConnectDevice();
        }

    }

    @Override
    public void resetCard() throws Exception {
        super.resetCard();
        DeviceInitResult deviceInitResult = new DeviceInitResult();
        mGVObuSDK.deviceInitialize(deviceInitResult);

    }

    @Override
    public byte[] apdu(byte[] command) throws Exception {
        // Byte-array commands are not sent to the device; they return the value of an empty
        // buffer, and only string commands reach cosChannel.
        return new BytesBuffer().getValue();
    }

    @Override
    public int intAuthDev() {
        int code = 0;
        reportData("version:" + version, "apduAuth", JinYNewObuReader.class.getSimpleName(), 106000);
        // Only versions containing V5.0.0 authenticate; others set authCode to 0 and return 0
        // without contacting the device.
        boolean succ = verifyDefault();
        if (succ) {
            try {
                String desKey = DESKEY;
                // If the SDK call throws, code keeps its initial 0, which is what authCode and the
                // caller then receive.
                code = mGVObuSDK.intAuthDev(desKey, PIN).getCode();
            } catch (Exception e) {
                e.printStackTrace();
            }
            authCode = code;
            if (code != 0) {
                reportData("intAuthDev:" + code, "apduAuth", JinYNewObuReader.class.getSimpleName(), 103000);
            }
        } else {
            authCode = 0;
        }

        return code;
    }

    private boolean verifyDefault() {
        // Requires version to be non-null; a null version throws NullPointerException here.
        return version.contains("V5.0.0");
    }


    @Override
    public byte[] apdu(String command) throws Exception {
        byte ret[] = null;
        if (command != null && command.length() > 0) {
            // 100000 marks an ordinary command and 100020 a PIN-style one, recognised by the same
            // four prefixes the NFC reader uses.
            int sendCode = 100000;
            boolean isCardCommand = command.startsWith("0020")
                    || command.startsWith("888888")
                    || command.startsWith("123456")
                    || command.startsWith("313233343536");

            if (isCardCommand) {
                sendCode = 100020;
            }

            reportData(command, "apduSend", JinYNewObuReader.class.getSimpleName(), sendCode);

            String prefix = JinYNewObuReader.class.getSimpleName();
            String[] sResponse = new String[1];
            // Sends one command with commType 0 and cosType 1. The device's hex reply is written
            // into sResponse[0]; if it is left null, it is treated as empty.
            ResultInfo info = mGVObuSDK.cosChannel(0, 1, new String[]{command}, 1, sResponse);

            String sResp = sResponse[0];
            if (sResp == null) sResp = "";
            int code = info.getCode();
            // 6A83 and 6983 are detected from either the SDK result code or the end of the reply.
            // They are tracked as read failures, reported as 106083 or 106983 and thrown as
            // ApduException. They are checked before the generic nonzero case so they keep their
            // own codes.
            if (code == 0x6A83 || sResp.endsWith("6A83")) {
                trackEvent("etc_data", "oub_read_card", "OBU_read_card_fail", 1);
                sResp = "6A83";
                reportData(sResp, "apduRecv", JinYNewObuReader.class.getSimpleName(), 106083);
                throw new ApduException(sResp);
            } else if (code == 0x6983 || sResp.endsWith("6983")) {
                trackEvent("etc_data", "oub_read_card", "OBU_read_card_fail", 1);
                sResp = "6983";
                reportData(sResp, "apduRecv", JinYNewObuReader.class.getSimpleName(), 106983);
                throw new ApduException(sResp);
            } else if (code != 0) {
                reportData("response:" + sResp + "|code:" + code + "|msg:" + info.getMessage() + "=data:" + info.getData(), "apduRecv", JinYNewObuReader.class.getSimpleName(), 104000);
                String errMsg = "response:" + sResp + "=apdu:" + command + "=code:" + info.getCode() + "=msg:" + info.getMessage() + "=data:" + info.getData();

                if (isCardCommand) {
                    reportData(sResp, "apduRecv", JinYNewObuReader.class.getSimpleName(), 101020);
                }
                throw new Exception(errMsg);
            } else {
                // Even with result code 0, a PIN-style command whose reply lacks 9000 is treated
                // as failed and thrown with a message for the user.
                if (isCardCommand && !sResp.endsWith("9000")) {
                    String errMsg = "response:" + sResp + "=apdu:" + command + "=code:" + info.getCode() + "=msg:" + info.getMessage() + "=data:" + info.getData();
                    reportData(sResp, "apduRecv", JinYNewObuReader.class.getSimpleName(), 101020);
                    throw new Exception("锁卡,请联系客户:(" + errMsg + ")");
                } else {
                    if (isCardCommand) {
                        reportData(sResp, "apduRecv", JinYNewObuReader.class.getSimpleName(), 101020);
                    } else {
                        reportData(sResp, "apduRecv", JinYNewObuReader.class.getSimpleName(), 109000);
                    }
                    // For all other replies the trailing two bytes are dropped whatever they hold.
                    // For example, 1234569000 decodes to five bytes and returns 12 34 56, while a
                    // reply under two bytes is returned as decoded.
                    byte[] originalBytes = SimpleUtils.hex2bytes(sResp);

                    if (originalBytes.length > 1) {
                        BytesBuffer resp = new BytesBuffer();
                        resp.append(originalBytes, 0, originalBytes.length - 2);
                        ret = resp.getValue();
                    } else {
                        ret = SimpleUtils.hex2bytes(sResp);
                    }
                }

            }
        }
        return ret;
    }

    @Override
    public String getSnNumber() {
        // The device is queried only while mRetrySn is true, which the constructor sets and the
        // first attempt clears. Later calls return the cached value even if it is still too short;
        // a 10-character sn is also queried since the check is inclusive.
        if ((sn == null || sn.length() <= SN_MIN_LENGTH) && mRetrySn) {
            try {
                trackEvent("etc_data", "label_obu_blue_sdk", "key_get_jinyi_new_sn_f1", sn);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String[] strSn = new String[1];
            ResultInfo resultInfo = mGVObuSDK.getDeviceID(strSn);
            if (resultInfo != null && resultInfo.getCode() == 0) {
                sn = resultInfo.getData();
            }

            if (sn == null || sn.length() <= SN_MIN_LENGTH) {
                try {
                    trackEvent("etc_data", "label_obu_blue_sdk", "key_get_jinyi_new_sn_f2", sn);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mRetrySn = false;
        }
        return sn;
    }


    @Override
    public void CloseDevice() throws Exception {

    }

    @Override
    public void OpenDevice(Map<String, Object> arg0) throws Exception {

    }

    @Override
    public String getBattery() {
        return mBattery;
    }

    /**
     * These methods pass their arguments straight to the SDK and return its result unchanged.
     */
    public ResultInfo cosChannel(int commType, int cosType, String[] commands, int length, String[] resp) {
        return mGVObuSDK.cosChannel(commType, cosType, commands, length, resp);
    }

    public ResultInfo setDeviceAuthCert_1(String authString, String[] strings) {
        return mGVObuSDK.setDeviceAuthCert_1(authString, strings);
    }


    public ResultInfo setDeviceAuthCert_2
            (String fileName, String orgName, String certInfo, String certIssuer, String certPeriod, String AccessMode, String fileCert) {
        return mGVObuSDK.setDeviceAuthCert_2(fileName, orgName, certInfo, certIssuer, certPeriod, AccessMode, fileCert);
    }

    @Override
    public String getBleAddress() {
        return mBlueAddress;
    }

    @Override
    public boolean isYueTongDevice() {
        return false;
    }
}
