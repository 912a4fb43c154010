/*
 * Drives a Bluetooth card device through static calls. Each call builds a request frame with
 * GVProcols, sends it through GVGBTransmitStrategy over the BluetoothService stored by setService,
 * and slices the hex reply string at fixed offsets. Most calls read a one-byte status from reply
 * characters 2–4 and return it when non-zero. doCosCommand carries card commands, and the
 * card-read, purchase and credit-load flows chain several such commands, deriving session keys and
 * MACs with the DES helpers. setService must run before any other call, because every send uses
 * that one static service.
 */
package com.lannovio.android_gvbledevicesdk.manage.manager;

import android.util.Log;

import com.lannovio.android_gvbledevicesdk.manage.bean.CardConsumeRecord;
import com.lannovio.android_gvbledevicesdk.manage.bean.CardInformation;
import com.lanritor.bluetooth.manage.CpuCardInfo;
import com.lannovio.android_gvbledevicesdk.manage.bean.CreditForLoadResult;
import com.lannovio.android_gvbledevicesdk.manage.bean.DeviceInitResult;
import com.lannovio.android_gvbledevicesdk.manage.service.BluetoothService;
import com.lannovio.android_gvbledevicesdk.manage.utils.NomalUtils;
import com.lannovio.android_gvbledevicesdk.manage.utils.XData;
import com.lannovio.android_gvbledevicesdk.manage.utils.XLogger;
import com.lannovio.android_gvbledevicesdk.manage.utils.XTimer;
import com.lannovio.android_gvbledevicesdk.recharge.DES;

import java.util.List;

public class BleApi {

    private static final String Tag = "BleApi";
    /**
     * Shared by every request in this class; it stays null until setService is called, and no
     * method checks it before sending.
     */
    private static BluetoothService mService = null;

    public static void setService(BluetoothService mService) {
        BleApi.mService = mService;
    }

    public static BluetoothService getService() {
        return BleApi.mService;
    }

    /**
     * sType            0是发送TLV
     *                  1是发送命令数据
     * sResList
     *                  sType为0时，有几条指令，则有几条返回
     *                  sType为1时，只有一条返回
     */
    public static int doCosCommand(int sType, int iTimeout, String sCmdList[],
                                   int iCmdNum, String sResList[]) {
        // Returns 0 on success. Otherwise it returns the transport's non-zero code, the reply's
        // non-zero status byte, or, for a TLV batch, whatever judgeResp reports when that is not
        // 0x9000. Every caller in this class passes sType 0, even for single commands.
        int iRet = 0;
        // Any sType other than 0 or 1 leaves this empty, and the empty frame is still sent.
        String sSendFrames = "";
        // Single-slot out-parameter; sendData writes the whole reply frame as hex text into slot
        // 0.
        String sReceiveFrames[] = new String[1];
        if(sType == 0) {
            // Packs the first iCmdNum entries of sCmdList into one TLV string, so sCmdList must
            // hold at least iCmdNum commands.
            String TlvString = NomalUtils.composeTLVS(iCmdNum, sCmdList);
            sSendFrames = GVProcols.get0x82Frames(sType, iTimeout, TlvString);
        } else if(sType == 1) {
            // Only sCmdList[0] is sent in this mode; iCmdNum is not used.
            sSendFrames = GVProcols.get0x82Frames(sType, iTimeout, sCmdList[0]);
        }
        iRet = GVGBTransmitStrategy.sendData(mService, sSendFrames, sReceiveFrames);

        if (iRet == 0) {
            // Reads reply characters 2–4 as a hex byte: "00" gives 0 and processing continues,
            // while "1A" gives 26, which is returned at once. A reply shorter than 4 characters
            // throws.
            iRet = Integer.parseInt(sReceiveFrames[0].substring(2, 4), 16);
            if (iRet != 0) {
                return iRet;
            }
            // The card payload starts after the first 10 hex characters, the 5-byte reply header.
            String sCosData = sReceiveFrames[0].substring(10);
            if(sType == 0) {
                int iResultCode = 0;
                // Writes one response per command into sResList. Callers may pass the command
                // array itself here, in which case the commands are overwritten by their replies.
                NomalUtils.decomposeTLV(sCosData, iCmdNum, sResList);
                iResultCode = NomalUtils.judgeResp(iCmdNum, sResList);

                // 0x9000: SW of a successful command
                if(iResultCode != 0x9000) {
                    return iResultCode;
                }
                for(int i = 0; i < iCmdNum; i++) {
                    String sRes = sResList[i];
                }
            } else {
                // Unlike the TLV branch, this keeps everything after the first 4 characters, so
                // header bytes 2–4 stay in the result.
                sResList[0] = sReceiveFrames[0].substring(4, sReceiveFrames[0].length());
            }
        }
        return iRet;
    }

    static public int doTransCommand(int timeout, int encry, String cmdData,
                                     String[] readData) {
        // Payload begins at character 8 here, not 10. readData[0] is written only when both the
        // transport and the status byte report success.
        int ret = 0;
        String sendFrame = GVProcols.get0x85Frames(timeout, encry, cmdData);
        String receiveFrame[] = new String[1];
        ret = GVGBTransmitStrategy.sendData(mService, sendFrame, receiveFrame);
        if (ret == 0) {
            ret = Integer.parseInt(receiveFrame[0].substring(2, 4), 16);
            if (ret == 0) {
                readData[0] = receiveFrame[0].substring(8);
            }
        }
        return ret;
    }

    // 初始化设备，获取设备基本信息
    static public int initDevice(DeviceInitResult initResult) {
        String sendFrame = GVProcols.get0x80Frames();
        String receiveFrame[] = new String[1];
        // The status byte is not checked. On transport success, everything after the first 4
        // characters goes to parseDeviceInitResult.
        int ret = GVGBTransmitStrategy.sendData(mService, sendFrame, receiveFrame);
        if (ret == 0) {
            String deviceInfo = receiveFrame[0].substring(4);
            initResult.parseDeviceInitResult(deviceInfo);
        }
        return ret;
    }

    // 读卡号，获取卡基本信息
    static public int readCardInformation(CardInformation cardInformation) {
        // Three card commands go as one TLV batch. Their replies come back in the same order:
        // index 1 holds the fields sliced below and index 2 holds the value.
        String[] command = new String[3];
        // the responses are written back into the command array
        String[] response = command;

        command[0] = "00A40000021001";
        command[1] = "00B095002B";
        command[2] = "805C000204";
        // Any non-zero code from the batch is returned before any parsing, leaving cardInformation
        // untouched.
        int ret = doCosCommand(0, 1, command, 3, response);
        if (ret != 0) {
            return ret;
        }
        CpuCardInfo cpuCardInfo = new CpuCardInfo();
        try {
            // Offsets in the lines below count hex characters in response[1], two per byte. For
            // example, CardID at characters 20–40 is 10 bytes.
            cpuCardInfo.Provider = response[1].substring(0, 8) + response[1].substring(0, 8);
            cpuCardInfo.LicencePlateNumber = response[1].substring(56, 80);
            cpuCardInfo.CardType = response[1].substring(16, 18);
            cpuCardInfo.CardVersion = response[1].substring(18, 20);
            cpuCardInfo.CardID = response[1].substring(20, 40);
            cpuCardInfo.SignedDate = response[1].substring(40, 48);
            cpuCardInfo.ExpiredDate = response[1].substring(48, 56);
            cpuCardInfo.UserType = response[1].substring(80, 82);
            // When CardVersion is "40", plate colour and model sit at characters 82–86. Otherwise
            // plate colour is read at 84–86 and VehicleModel is fixed to "00".
            if(response[1].substring(18, 20).equals("40")){
                cpuCardInfo.PlateColor = response[1].substring(82, 84);
                cpuCardInfo.VehicleModel = response[1].substring(84, 86);
            } else {
                cpuCardInfo.PlateColor = response[1].substring(84, 86);
                cpuCardInfo.VehicleModel = "00";
            }
            // Converts the hex of response[2] to bytes and reads 4 of them with bigBytesToInt.
            // Balance is that same number as decimal text.
            cpuCardInfo.Money = NomalUtils.bigBytesToInt(
                    NomalUtils.hexStringToBytes(response[2]), 4);
            cpuCardInfo.Balance = "" + cpuCardInfo.Money;
            cpuCardInfo.CpuCard = true;

            parseCardInformation(cpuCardInfo, cardInformation);
            return 0;
        } catch (Exception e) {
            // Any failure while slicing or converting, such as a short response or bad hex,
            // becomes -204. parseCardInformation is reached only after every field is set.
            return -204;
        }
    }

    // 读卡消费记录
    static public int getCardRecord(int sType, String[] recordString) {
        int ret = 0;
        String sendFrame = GVProcols.get0x83Frames(sType);
        // The raw reply frame goes straight into recordString[0] with no status-byte check. The
        // returned code covers only the transport.
        ret = GVGBTransmitStrategy.sendData(mService, sendFrame, recordString);
        return ret;
    }

    //获取设备SN
    static public int getDeviceSn(String[] pSnString) {
        int ret = 0;
        String sendFrame = GVProcols.get0x81Frames(0, 0);
        String pReceiveFrame[] = new String[1];
        ret = GVGBTransmitStrategy.sendData(mService, sendFrame, pReceiveFrame);
        if (ret == 0) {
            // On a non-zero status, the whole raw frame is handed back in pSnString[0] so the
            // caller can inspect it.
            ret = Integer.parseInt(pReceiveFrame[0].substring(2, 4), 16);
            if (ret != 0) {
                pSnString[0] = pReceiveFrame[0];
                return ret;
            }
            // The SN is everything after the 10-character header, with surrounding whitespace
            // trimmed.
            pSnString[0] = (pReceiveFrame[0].substring(10)).trim();
        }
        return ret;
    }

    // 获取固件版本
    static public int getVersion(String[] pVersionString) {
        int ret = 0;
        String sendFrame = GVProcols.get0x81Frames(1, 0);
        String pReceiceFrame[] = new String[1];
        ret = GVGBTransmitStrategy.sendData(mService, sendFrame, pReceiceFrame);
        if (ret == 0) {
            ret = Integer.parseInt(pReceiceFrame[0].substring(2, 4), 16);
            if (ret != 0) {
                pVersionString[0] = pReceiceFrame[0];
                return ret;
            }
            // A successful reply shorter than 10 characters is returned whole rather than throwing
            // on the slice.
            String data = pReceiceFrame[0].length() < 10 ? pReceiceFrame[0]
                    : pReceiceFrame[0].substring(10);
            pVersionString[0] = data;
        }
        return ret;
    }

    // 获取电量
    static public int getBattery(String[] pVolume) {
        int ret = 0;
        String sendFrame = GVProcols.get0x81Frames(2, 0);
        String pReceiceFrame[] = new String[1];
        ret = GVGBTransmitStrategy.sendData(mService, sendFrame, pReceiceFrame);
        if (ret == 0) {
            ret = Integer.parseInt(pReceiceFrame[0].substring(2, 4), 16);
            if (ret != 0) {
                pVolume[0] = pReceiceFrame[0];
                return ret;
            }
            // Exactly one byte, characters 10–12, is returned as two hex characters; it is not
            // converted to a number.
            pVolume[0] = pReceiceFrame[0].substring(10, 12);
        }
        return ret;
    }

    // 断开蓝牙连接
    static public int disconnectDeviceBle() {
        int ret = 0;
        String sendFrame = GVProcols.get0x81Frames(3, 0);
        String pReceiveFrame[] = new String[1];
        ret = GVGBTransmitStrategy.sendData(mService, sendFrame, pReceiveFrame);

        if (ret == 0) {
            // This call yields no payload; only the status byte is returned.
            ret = Integer.parseInt(pReceiveFrame[0].substring(2, 4), 16);
        }

        return ret;
    }

    // 重启设备
    static public int resetDevice() {
        int ret = 0;
        String sendFrame = GVProcols.get0x81Frames(4, 0);
        String pReceiveFrame[] = new String[1];
        ret = GVGBTransmitStrategy.sendData(mService, sendFrame, pReceiveFrame);
        if (ret == 0) {
            ret = Integer.parseInt(pReceiveFrame[0].substring(2, 4), 16);
        }
        return ret;
    }

    // 获取蓝牙设备的mac
    static public int getDeviceMac(String[] pMacAddress) {
        int ret = 0;
        String sendFrame = GVProcols.get0x81Frames(5, 0);
        String pReceiveFrame[] = new String[1];
        ret = GVGBTransmitStrategy.sendData(mService, sendFrame, pReceiveFrame);
        if (ret == 0) {
            ret = Integer.parseInt(pReceiveFrame[0].substring(2, 4), 16);
            if (ret != 0) {
                pMacAddress[0] = pReceiveFrame[0];
                return ret;
            }
            pMacAddress[0] = pReceiveFrame[0].substring(10);
        }
        return ret;
    }

    // 设置蓝牙主动断开时间
    static public int setBluetoothActiveTime(int iTime, int[] historyTime) {
        int ret = 0;
        // iTime travels as the second argument of the frame builder. The other 0x81 queries in
        // this class pass 0 there.
        String sendFrame = GVProcols.get0x81Frames(6, iTime);
        String pReceiveFrame[] = new String[1];
        ret = GVGBTransmitStrategy.sendData(mService, sendFrame, pReceiveFrame);
        if (ret == 0) {
            ret = Integer.parseInt(pReceiveFrame[0].substring(2, 4), 16);
            if (ret != 0) {
                historyTime[0] = 0;
                return ret;
            }
            // The two characters are parsed in base 10, so they must be decimal digits: "30" gives
            // 30, while "1E" would throw NumberFormatException.
            historyTime[0] = Integer.parseInt(pReceiveFrame[0].substring(10, 12));
        }
        return ret;
    }

    //写设备SN
    static public int writeDeviceSn(String sSn) {
        int ret = 0;
        String sendFrame = GVProcols.get0x8FFrames(0, sSn);
        String pReceiceFrame[] = new String[1];
        ret = GVGBTransmitStrategy.sendData(mService, sendFrame, pReceiceFrame);
        if (ret == 0) {
            ret = Integer.parseInt(pReceiceFrame[0].substring(2, 4), 16);
        }
        return ret;
    }

    // 写设备mac
    static public int writeDeviceMac(String sMac) {
        int ret = 0;
        String sendFrame = GVProcols.get0x8FFrames(1, sMac);
        String pReceiceFrame[] = new String[1];
        ret = GVGBTransmitStrategy.sendData(mService, sendFrame, pReceiceFrame);
        if (ret == 0) {
            ret = Integer.parseInt(pReceiceFrame[0].substring(2, 4), 16);
        }
        return ret;
    }

    // 校验设备
    static public int intAuthDev(String sSn, String sMac) {
        int ret = 0;
        String snAndMac = sSn + sMac;
        String sendFrame = GVProcols.get0x8FFrames(2, snAndMac);
        String pReceiceFrame[] = new String[1];
        ret = GVGBTransmitStrategy.sendData(mService, sendFrame, pReceiceFrame);
        if (ret == 0) {
            // Status is taken differently here: the whole frame is decoded with hexToBin and
            // element 5, the sixth decoded element, becomes the return value.
            ret = NomalUtils.hexToBin(pReceiceFrame[0])[5];
            Log.e("intAuthDev","ret:"+ret);
        }
        return ret;
    }

    //凭据存储
    static public int writeKey(String key) {
        int ret = 0;
        String sendFrame = GVProcols.get0x8FFrames(3, key);
        String pReceiceFrame[] = new String[1];
        // The reply's status byte is not examined; only the transport result is returned.
        ret = GVGBTransmitStrategy.sendData(mService, sendFrame, pReceiceFrame);
        return ret;
    }

    //调试状态开启LOG打印
    static public int openLog(byte type){
        int ret = 0;
        // Uses the get0x8FFrames overload that takes the byte directly instead of a string.
        String sendFrame = GVProcols.get0x8FFrames(4,type);
        Log.e("openLog","command"+sendFrame);
        String pReceiceFrame[] = new String[1];
        ret = GVGBTransmitStrategy.sendData(mService,sendFrame,pReceiceFrame);
        return ret;
    }

    //读取设备信息
    static public int getDeviceInformation(String[] pDeviceInfo){
        int ret = 0;
        String sendFrame = GVProcols.get0x81Frames(7, 0);
        String pReceiceFrame[] = new String[1];
        ret = GVGBTransmitStrategy.sendData(mService, sendFrame, pReceiceFrame);
        if (ret == 0) {
            ret = Integer.parseInt(pReceiceFrame[0].substring(2, 4), 16);
            if (ret != 0) {
                pDeviceInfo[0] = pReceiceFrame[0];
                return ret;
            }
            // Returns the raw payload after the 10-character header; its fields are not parsed
            // here.
            pDeviceInfo[0] = pReceiceFrame[0].substring(10);
        }
        return ret;
    }

    public static void parseCardInformation(CpuCardInfo cpuCardInfo, CardInformation cardInformation) {
        try {
            cardInformation.setCardId(cpuCardInfo.CardID);
            cardInformation.setBalance(cpuCardInfo.Money);
            cardInformation.setBalanceString(cpuCardInfo.Balance);
            cardInformation.setCardType(cpuCardInfo.CardType);
            cardInformation.setCardVersion(cpuCardInfo.CardVersion);
            cardInformation.setProvider(cpuCardInfo.Provider);
            // Card status is 1 when today falls before SignedDate or after ExpiredDate, and 0
            // otherwise. Comparing yyyyMMdd strings as integers works because that format sorts
            // chronologically.
            int uLogicalCardState = 0;

            String currDate = XTimer.datetimeString("yyyyMMdd");
            int iCurDate = XData.str_to_int(currDate);
            int iStartDate = XData.str_to_int(cpuCardInfo.SignedDate);
            int iEndDate = XData.str_to_int(cpuCardInfo.ExpiredDate);

            if ((iCurDate <  iStartDate) ||
                    (iCurDate > iEndDate)) {
                uLogicalCardState = 1;
            } else {
                uLogicalCardState = 0;
            }
            cardInformation.setCardStatus(uLogicalCardState);
            cardInformation.setSignedDate(cpuCardInfo.SignedDate);
            cardInformation.setExpiredDate(cpuCardInfo.ExpiredDate);
            cardInformation.setVehicleNumber(cpuCardInfo.LicencePlateNumber);
            cardInformation.setUserType(cpuCardInfo.UserType);
            cardInformation.setPlateColor(cpuCardInfo.PlateColor);
            cardInformation.setVehicleModel(cpuCardInfo.VehicleModel);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String genCreditKey(String sn)
    {
        // A null SN, or this one specific SN, gets a fixed key. Every other SN loses its first 4
        // characters and the rest is diversified with DES.DesDiversify. An SN shorter than 4
        // characters throws.
        if (sn == null || sn.equals("00001400000000000030")) {
            return "CREDIT_KEY_PLACEHOLDER";
        }
        sn = sn.substring(4, sn.length());
        String key = DES.DesDiversify(sn, "MASTER_KEY_PLACEHOLDER");
        return key;
    }

    public static String FormDataMac2(String sCardNo, String sKey, String sTerminalId, String sAlgoIndex,
                                      String sMoneyChange, String sRand, String sOldMoney, String sMac1,
                                      String sPaySerial) {
        // The session key is TripleDes over random + pay serial + "8000" under sKey, the same
        // input CreditForLoad uses.
        String sInData = sRand + sPaySerial + "8000";
        String sSingleKey = DES.TripleDes((byte) 0, (byte) 0, sInData, sKey);
        if (sSingleKey == null) {
            XLogger.logErr("CreditForLoad: sInData=" + sInData);
            XLogger.logErr("CreditForLoad: szSingleKey=" + sSingleKey);
            return "";
        }

        // getTTI with "CreditForLoad" always yields "02".
        String sTTI = getTTI(sAlgoIndex, "CreditForLoad");
        //mac1
        String sMoneyPaySerialIotSign = sOldMoney + sMoneyChange + sTTI + sTerminalId;
        // The card's MAC1 is checked by recomputing a MAC with a zero IV over old balance + amount
        // + TTI + terminal id. Only its first 8 hex characters (4 bytes) are compared with sMac1.
        String sMac = DES.CalcSingleMac(sSingleKey, "0000000000000000", sMoneyPaySerialIotSign);
        if (sMac == null) {
            XLogger.logErr("CreditForLoad: mac1 error, sInData=" + sMoneyPaySerialIotSign);
            return "";
        }
        if (!sMac1.equals(sMac.substring(0, 8))) {
            XLogger.logErr("CreditForLoad: mac1 error");
            XLogger.logErr("CreditForLoad: sMac1=" + sMac1);
            XLogger.logErr("CreditForLoad: sMac=" + sMac);
            return "";
        }

        //mac2
        String sDateTime = NomalUtils.getDate();
        // Returns the date string followed by the first 8 hex characters of MAC2. This is the same
        // date+MAC layout that CreditForLoad appends to its write command. An empty string signals
        // any failure.
        String sMoneyIotSign = sMoneyChange + sTTI + sTerminalId + sDateTime;
        String mac2 = DES.CalcSingleMac(sSingleKey, "0000000000000000", sMoneyIotSign);
        if (mac2 == null) {
            XLogger.logErr("CreditForLoad: mac2 error, sInData=" + sMoneyIotSign);
            return "";
        }
        return sDateTime + mac2.substring(0, 8);
    }

    public static String loadCreditGetMac1(int iMoney, String sCardNo, String sAlgoIndex, String sPaySerial,
                                           String sPsamMac2) {
        // Sends a single select command and only logs its response; the result code of
        // doCosCommand is not checked.
        NomalUtils.writeLog("loadCreditGetMac1 start");

        String[] commandSet = new String[1];
        String[] responseSet = new String[1];

        commandSet[0] = "00A40000021001";
        doCosCommand(0,1,commandSet,1,responseSet);
        XLogger.logErr("readCardTransactionRecord: command=" + commandSet[0] + ", mSWStatus=" + responseSet[0]);
        return "";
    }

    private static String getTTI(String sKeyIndex, String sFuncString) {
        // The result depends only on sFuncString: "02" for credit load, "06" for purchase and "00"
        // for anything else.
        if (sFuncString.equals("CreditForLoad")) {
            return "02";
        } else if (sFuncString.equals("Purchase")) {
            return "06";
        }
        return "00";
    }

    static public int Purchase(int iMoney, String sKey, String psamId) {
        // Runs three card steps in order: select, a fixed command, and a purchase initialisation.
        // It then sends the signed debit and verifies the card's MAC2. A non-zero card code is
        // returned from any step, -401 means key derivation failed and -402 means a MAC could not
        // be computed or did not match.
        int res = 0;
        String[] commandSet = new String[1];
        String[] responseSet = new String[1];

        commandSet[0] = "00A40000021001";
        res = doCosCommand(0,1,commandSet,1,responseSet);
        if(res != 0){
            return res;
        }
        //消费Purchase
        String sMoneyChange = NomalUtils.binToHex(NomalUtils.bigIntToBytes(iMoney),0,4);

        // This fixed command must succeed before initialisation is attempted.
        commandSet[0] = "0020000003123456";
        res = doCosCommand(0,1,commandSet,1,responseSet);

        if(res != 0){
            return res;
        }
        // The initialisation command is a fixed prefix followed by the amount and psamId.
        commandSet[0] = "805001020B01" + sMoneyChange + psamId;
        res = doCosCommand(0,1,commandSet,1,responseSet);
        if(res != 0){
            return res;
        }

        //get data
        String sData = responseSet[0];
        // Slices the initialisation reply. Note that key version and algorithm index sit at 18–22
        // here, whereas CreditForLoad reads them at 12–16.
        String sOldMoney = sData.substring(0, 8);
        String sPaySerial = sData.substring(8, 12);
        String sKeyVersion = sData.substring(18, 20);
        String sAlgoIndex = sData.substring(20, 22);
        String sRand = sData.substring(22, 30);
        // Because iospin is "0000" + serial, iospin.substring(4) is the serial again. With serial
        // "0005", iospin is "00000005" and the key input is rand + "0005" + "0005".
        String iospin = "0000" + sPaySerial;
        String sSingleKey = DES.TripleDes((byte) 0, (byte) 0, sRand + sPaySerial + iospin.substring(4), sKey);

        if(sSingleKey == null){
            return -401;
        }
        //psam卡输入数据
        String sTTI = getTTI(sAlgoIndex,"Purchase");
        String sTimeStr = NomalUtils.getDate();
        // The debit MAC covers amount + "06" + psamId + the time string. Its first 8 hex
        // characters go into the debit command.
        String sMoneyPaySerialIotSign = sMoneyChange + sTTI + psamId + sTimeStr;

        String sMac = DES.CalcSingleMac(sSingleKey, "0000000000000000", sMoneyPaySerialIotSign);

        if (sMac == null){
            return -402;
        }
        sMac = sMac.substring(0, 8);
        //xiaofei Purchase2
        commandSet[0] = "805401000F"+iospin+sTimeStr+sMac+"08";
        res = doCosCommand(0,1,commandSet,1,responseSet);

        if(res != 0){
            NomalUtils.bigIntToHexString(res);
            return res;
        }

        sData = responseSet[0];
        // The debit reply carries the TAC in characters 0–8 and MAC2 in 8–16. MAC2 is checked
        // against a MAC of the amount alone, after the card has already accepted the debit.
        String sTac = sData.substring(0, 8);
        String Mac2 = sData.substring(8, 16);
        String sMoneyIotSign = sMoneyChange;

        sMac = DES.CalcSingleMac(sSingleKey, "0000000000000000", sMoneyIotSign);
        if (sMac == null) {
            return -402;
        }
        sMac = sMac.substring(0, 8);
        if (!Mac2.equals(sMac)){
            return -402;
        }

        return res;
    }

    public static String genPurchaseKey(String sn)
    {
        // Same derivation as genCreditKey; only the fixed key for the null or special SN differs.
        if (sn == null || sn.equals("00001400000000000030")) {
            return "PURCHASE_KEY_PLACEHOLDER";
        }
        sn = sn.substring(4, sn.length());
        String key = DES.DesDiversify(sn, "MASTER_KEY_PLACEHOLDER");
        return key;
    }

    static public int CreditForLoad(int iMoney, String sKey, String psamId)
    {
        // Runs select, the fixed command, and credit initialisation. It then verifies the card's
        // MAC1, computes MAC2 and sends the final write. It returns 0 only if every step succeeds;
        // -401 and -402 carry the same meaning as in Purchase.
        int res = 0;
        String[] commandSet = new String[1];
        String[] responseSet = new String[1];

        commandSet[0] = "00A40000021001";
        res = doCosCommand(0,1,commandSet,1,responseSet);
        if(res != 0){
            NomalUtils.bigIntToHexString(res);
            return res;
        }

        String sMoneyChange = NomalUtils.binToHex(NomalUtils.bigIntToBytes(iMoney),0,4);

        commandSet[0] = "0020000003123456";
        res = doCosCommand(0,1,commandSet,1,responseSet);

        if(res != 0){
            NomalUtils.bigIntToHexString(res);
            return res;
        }
        // The initialisation command is a fixed prefix, the amount, psamId and a trailing "10".
        commandSet[0] = "805000020B01" + sMoneyChange + psamId + "10";
        res = doCosCommand(0,1,commandSet,1,responseSet);

        if(res != 0){
            NomalUtils.bigIntToHexString(res);
            return res;
        }
        // Reply layout in hex characters: old balance 0–8, pay serial 8–12, key version 12–14,
        // algorithm index 14–16, random 16–24, MAC1 24–32. A shorter reply throws.
        String sData = responseSet[0];
        String sOldMoney = sData.substring(0, 8);
        String sPaySerial = sData.substring(8, 12);
        String sKeyVersion = sData.substring(12, 14);
        String sAlgoIndex = sData.substring(14, 16);
        String sRand = sData.substring(16, 24);
        String Mac1 = sData.substring(24, 32);
        String sMAC1Rand = sRand + sPaySerial + "8000";
        String sSingleKey = DES.TripleDes((byte) 0, (byte) 0, sMAC1Rand, sKey);
        if(sSingleKey == null){
            return -401;
        }

        String sTTI = getTTI(sAlgoIndex, "CreditForLoad");
        // MAC1 covers old balance + amount + "02" + psamId. A mismatch aborts with -402 before
        // anything is written to the card.
        String sMacResult = DES.CalcSingleMac(sSingleKey, "0000000000000000", sOldMoney + sMoneyChange + sTTI + psamId);
        if (sMacResult == null){
            return -402;
        }
        sMacResult = sMacResult.substring(0, 8);
        if(!Mac1.equals(sMacResult) ){
            return -402;
        }

        String sDateTime = NomalUtils.getDate();
        // MAC2 covers amount + TTI + psamId + the date string. The same date string precedes MAC2
        // in the write command.
        String sMoneyPaySerialIotSign = sMoneyChange + sTTI + psamId + sDateTime;
        String mac2 = "";
        mac2 = DES.CalcSingleMac(sSingleKey, "0000000000000000", sMoneyPaySerialIotSign);
        if (mac2 == null){
            return -402;
        }

        mac2 = mac2.substring(0, 8);

        commandSet[0] = "805200000B" + sDateTime + mac2;
        res = doCosCommand(0,1,commandSet,1,responseSet);

        if(res != 0){
            NomalUtils.bigIntToHexString(res);
            return res;
        }
        return res;
    }

    static public int loadCreditGetMac1(int iMoney, String psamId, String sMagData, String macRand, String Mac1,CreditForLoadResult creditForLoadResult) {
        // A non-empty result is sliced with the same layout as CreditForLoad's initialisation
        // reply; otherwise the result is -1.
        String sData = loadCreditGetMac1(iMoney, psamId, sMagData, macRand, Mac1);

        if(sData != "" && sData != null){
            creditForLoadResult.creditSetOldMoney(sData.substring(0, 8));
            creditForLoadResult.creditSetPaySerial(sData.substring(8, 12));
            creditForLoadResult.creditSetKeyVersion(sData.substring(12, 14));
            creditForLoadResult.creditSetSuanfaId(sData.substring(14, 16));
            creditForLoadResult.creditSetRand(sData.substring(16, 24));
            creditForLoadResult.creditSetMac1(sData.substring(24, 32));
            return 0;
        }
        return -1;
    }

    public static int loadCreditWriteCard(String param,CreditForLoadResult creditForLoadResult){
        int res = 0;
        // A null or empty param returns -1 without sending anything.
        if(param != null && param.length() != 0){
            String sTTI[] = new String[1];
            String[] commandSet = new String[1];
            String[] responseSet = new String[1];

            NomalUtils.writeLog("loadCreditWriteCard start");

            // param is appended to the write prefix. It must carry the date+MAC2 string that
            // CreditForLoad sends after the same prefix and that FormDataMac2 returns.
            commandSet[0] = "805200000B" + param;
            res = doCosCommand(0,1,commandSet,1,responseSet);

            if(res != 0){
                XLogger.logErr("creditExecuteWrite: command=" + commandSet);
                return res;
            }

            // The first 8 hex characters of the write reply are stored as the TAC; a reply shorter
            // than 8 characters throws.
            sTTI[0] = responseSet[0].substring(0, 8);
            NomalUtils.writeLog("loadCreditWriteCard end");
            if(sTTI[0] != "" && sTTI[0] != null){
                res = 0;
                creditForLoadResult.creditSetTac(sTTI[0]);

            }else {
                res = -1;
            }
        }else {
            res = -1;
        }
        return res;
    }

    static public int readCardConsumeRecord(int recordCount, List<CardConsumeRecord> listRecords) {
        int i = 0;
        int ret = 0;

        boolean parseResult = false;

        String[] commands = new String[1];
        String[] response = new String[1];

        String cmdList = "";
        String num = "";

        // The list is emptied first, so after any early return it holds only records read during
        // this call.
        listRecords.clear();

        commands[0] = "00A40000021001";
        ret = doCosCommand(0, 1, commands, 1, response);// select
        if (ret != 0) {
            return ret;
        }
        do {
            i++;

            // The record number is two lowercase hex digits embedded in the read command, for
            // example record 10 becomes "0a".
            num = String.format("%02x", i);
            cmdList = "00B2" + num + "CC2B";
            commands[0] = cmdList;
            ret = doCosCommand(0, 1, commands, 1, response);
            if (ret == 0) {
                String sw = response[0].substring(response[0].length() - 4, response[0].length());
                CardConsumeRecord cardConsumeRecord = new CardConsumeRecord();
                // Only records that parseFromString accepts are added. A failed send skips this
                // step and leaves parseResult from the previous pass unchanged.
                parseResult = cardConsumeRecord.parseFromString(response[0]);
                if (parseResult == true) {
                    listRecords.add(cardConsumeRecord);
                }
            }

        } while (parseResult == true && recordCount > 0 && i < recordCount);

        return ret;
    }

}
