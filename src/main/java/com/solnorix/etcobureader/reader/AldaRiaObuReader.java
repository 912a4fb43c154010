/*
 * Adapts a wjOBU service object to the CardReaderDevice interface, so card commands and
 * transaction-record reads go through that service. Hex-string commands pass through
 * TransMingwenCommand. The reply status is classified, reported through reportData and stripped
 * before the data is returned. Record reads use one readCardTransactionRecord call and come back
 * either as packed bytes or as HcbFile0018 objects. The wjOBU reference stored by the constructor
 * is used by apdu, read0018 and read0018List without a null check, while CloseCard and getBattery
 * skip a null service.
 */
package com.solnorix.etcobureader.reader;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.elvelin.gz.hcb.CardReaderDevice;
import com.elvelin.utils.ApduException;
import com.synevik.util.BytesBuffer;
import com.synevik.util.SimpleUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import aldaria.etc.obu.common.DeviceInformation;
import aldaria.etc.obu.common.ServiceStatus;
import aldaria.etc.obu.service.WJStructs;
import aldaria.etc.obu.service.wjOBU;

/**
 * 万集obu驱动分支
 */

public class AldaRiaObuReader extends ObuReader implements CardReaderDevice {
    AldaRiaObuReader(Context context, wjOBU wjOBU) {
        super(context);
        mWjOBU = wjOBU;
    }

    @Override
    public void CloseDevice() throws Exception {

    }

    @Override
    public byte[] OpenCard() throws Exception {
        // No card reset happens here, so callers receive an empty array instead of an
        // answer-to-reset.
        return new byte[0];
    }

    @Override
    public void CloseCard() throws Exception {
        // Closing the card disconnects through the service; with no service set, the call does
        // nothing.
        if (mWjOBU != null) {
            mWjOBU.disconnectDevice();
        }
    }

    @Override
    public void OpenDevice(Map<String, Object> map) throws Exception {

    }

    @Override
    public int intAuthDev() {
        return authCode;
    }

    @Override
    public byte[] apdu(byte[] command) throws Exception {
        return new byte[400];
    }

    @Override
    public byte[] apdu(String command) throws Exception {
        // A null or empty command returns null without contacting the service.
        if (null == command || command.length() <= 0) {
            return null;
        }
        int code;
        int sw9000 = 0;
        // Commands with any of these four prefixes are reported with 100020 and, through sw9000,
        // must get a reply containing 9000; all others report 100000.
        if (command.startsWith("0020") || command.startsWith("888888") || command.startsWith("123456") || command.startsWith("313233343536")) {
            code = 100020;//密码认证起始
            sw9000 = 1;
        } else {
            code = 100000;
        }
        // A command starting with 8424 is reported with 108424 whatever was chosen above, but
        // sw9000 keeps its value, e.g. "8424..." gives code 108424 and sw9000 0.
        code = command.startsWith("8424") ? 108424 : code;
        String methodName = "apduSend";
        reportData(command, methodName, "AldaRiaObuReader", code);
        // The length passed is the byte count of the hex text, e.g. "00A4000002" has 10 characters
        // and is sent as 5 bytes.
        ServiceStatus status = mWjOBU.TransMingwenCommand("10", command, command.length() / 2);
        String result = status.ServiceInfo;
        // Every '&' is removed from the reply, so the later length checks, status checks and hex
        // conversion work on the text without them.
        if (result != null && !"".equals(result)) {
            result = status.ServiceInfo;
            if (result != null) {
                result = result.replaceAll("&", "");
            }
        }
        ///上报特定指令数据
        if (command.startsWith("805200")) {
            // For commands starting with 805200, two tracking events are sent: one with the last
            // four reply characters (the whole reply if it is shorter), and one with the service
            // code joined with the device model.
            String lastFour;
            try {
                if (result != null && result.length() >= 4) {
                    lastFour = result.substring(result.length() - 4, result.length());
                } else {
                    lastFour = result;
                }
            } catch (Exception e) {
                e.printStackTrace();
                lastFour = result;
            }
            trackEvent("etc_data", "label_obu_blue_sdk", "key_8052_wan_ji", lastFour);
            trackEvent("etc_data", "label_obu_blue_sdk", "key_8052_wan_ji_code", status.ServiceCode + "-" + Build.MODEL);
        }
        // A non-zero service code is logged and counted as a read-card failure event. It is then
        // thrown as a plain Exception that joins the reply with the service and device codes and
        // infos.
        if (status.ServiceCode != 0) {
            Log.e("aldariaTag", "TransMingwenCommand==" + String.valueOf(status.ServiceCode));
            int errCode = 0;
            if (result != null && result.length() >= 4) {
                String sw = "";
                try {
                    errCode = Integer.parseInt(sw, 16);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                reportData(result, "apduRecv", "AldaRiaObuReader", errCode);
            }
            trackEvent("etc_data", "oub_read_card", "OBU_read_card_fail", 1);
            String msg = "(" + result + ")" + status.ServiceCode;
            msg = msg + status.ObuInfo + status.ObuCode;
            msg += status.ServiceInfo;
            throw  new Exception(msg);
        }
        if (result == null || "".equals(result)) {
            throw new ApduException("status object null");
        }
        // A four-character reply other than 9000 is a bare status word and always throws
        // ApduException. 6A83 and 6983 report 106083 and 106983; any other is reported with its
        // hex value, e.g. "6A82" gives 27266.
        if (result != null && result.length() == 4 && !"9000".equals(result)) {
            if ("6A83".equals(result)) {
                int errCode = 106083;
                reportData(result, "apduRecv", "AldaRiaObuReader", errCode);
                throw new ApduException(result);
            } else if ("6983".equals(result)) {
                int errCode = 106983;
                reportData(result, "apduRecv", "AldaRiaObuReader", errCode);
                throw new ApduException(result);
            }
            int errCode = 0;
            try {
                errCode = Integer.parseInt(result, 16);
            } catch (Exception e) {
                e.printStackTrace();
            }
            reportData(result, "apduRecv", "AldaRiaObuReader", errCode);
            throw new ApduException(result);
        }
        // For commands flagged through sw9000, a longer reply must contain 9000 anywhere in it,
        // not only at its end.
        if (sw9000 != 0 && (result != null && !result.contains("9000"))) {
            throw new ApduException(result);
        }
        //反馈结果值
        reportData(result, "apduRecv", "AldaRiaObuReader", 109000);
        // The last two bytes are the status word and are cut off, e.g. "0102039000" returns {01,
        // 02, 03}; a reply converting to a single byte is returned whole.
        byte[] hexResult = SimpleUtils.hex2bytes(result);
        if (hexResult.length > 1) {
            BytesBuffer buf = new BytesBuffer();
            buf.append(hexResult, 0, hexResult.length - 2);
            return buf.getValue();
        } else {
            return SimpleUtils.hex2bytes(result);
        }
    }

    @Override
    public byte[] read0018(int iTrCount, String strAlgoFlag) throws Exception {
        reportData("fastReadCard0018:" + strAlgoFlag, "apduSend", "AldaRiaObuReader", 100020);
        List<WJStructs.CardTransactionRecord> cardRecordList = new ArrayList<>();

        long time = System.currentTimeMillis();
        ServiceStatus status = mWjOBU.readCardTransactionRecord(strAlgoFlag, iTrCount, cardRecordList);
        long time2 = System.currentTimeMillis();
        Log.e("aldariaTag", "0018文件耗时==" + (time2 - time));
        BytesBuffer buf;
        buf = new BytesBuffer();
        if (status.ServiceCode != 0) {
            throw new ApduException("AldaRiaObuReader read 0018 fail");
        }
        for (int i = 0; i < cardRecordList.size(); i++) {
            WJStructs.CardTransactionRecord cardTransactionRecord = cardRecordList.get(i);
            // A record that fails to pack, e.g. one whose transAmount is not a decimal integer, is
            // printed and left out, so the result may hold fewer records than were read.
            try {
                buf.append(to0018Bytes(cardTransactionRecord));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return buf.getValue();
    }


    /**
     * Packs one record field by field. getLenString gets widths 4, 6, 2, 12, 8 and 6 for the text
     * fields, and the amount is parsed as a decimal integer and appended third through
     * SimpleUtils.htonl.
     */
    private byte[] to0018Bytes(WJStructs.CardTransactionRecord cardTransactionRecord) {
        BytesBuffer buf = new BytesBuffer();
        buf.append(getLenString(cardTransactionRecord.onlineSn, 4));
        buf.append(getLenString(cardTransactionRecord.overdrawLimit, 6));
        buf.append(SimpleUtils.htonl(Integer.valueOf(cardTransactionRecord.transAmount)));
        buf.append(getLenString(cardTransactionRecord.transType, 2));
        buf.append(getLenString(cardTransactionRecord.terminalNo, 12));
        buf.append(getLenString(cardTransactionRecord.transDate, 8));
        buf.append(getLenString(cardTransactionRecord.transTime, 6));
        return buf.getValue();
    }

    @Override
    public String getSnNumber() {
        return sn;
    }

    @Override
    public String getBattery() {
        String battery = "";
        if (mWjOBU != null) {
            DeviceInformation deviceInformation = mWjOBU.getDeviceInformation();
            if (deviceInformation != null) {
                battery = deviceInformation.Battery;
            }
        }
        return battery;
    }


    @Override
    public List<HcbFile0018> read0018List(int iTrCount, String strAlgoFlag) throws Exception {
        // Uses the same service call and failure rule as read0018, but maps each record to an
        // HcbFile0018 instead of packing bytes.
        reportData("fastReadCard0018:" + strAlgoFlag, "apduSend", "AldaRiaObuReader", 100020);
        List<WJStructs.CardTransactionRecord> cardRecordList = new ArrayList<>();
        List<HcbFile0018> hcbFile0018List = new ArrayList<>();
        long time = System.currentTimeMillis();
        ServiceStatus status = mWjOBU.readCardTransactionRecord(strAlgoFlag, iTrCount, cardRecordList);
        long time2 = System.currentTimeMillis();
        Log.e("aldariaTag", "0018文件耗时==" + (time2 - time));
        if (status.ServiceCode != 0) {
            throw new ApduException("AldaRiaObuReader read 0018 fail");
        }
        for (int i = 0; i < cardRecordList.size(); i++) {
            WJStructs.CardTransactionRecord cardTransactionRecord = cardRecordList.get(i);
            HcbFile0018 hcbFile0018 = new HcbFile0018();
            hcbFile0018.transactionTrack = cardTransactionRecord.onlineSn;
            hcbFile0018.overdraftLimit = cardTransactionRecord.overdrawLimit;
            // Amount is parsed as decimal and type as hexadecimal, e.g. "0A" becomes 10. If amount
            // fails to parse, type is not parsed either, but the record is still added with its
            // text fields set.
            try {
                hcbFile0018.amount = Integer.parseInt(cardTransactionRecord.transAmount);
                hcbFile0018.transactionType = Integer.parseInt(cardTransactionRecord.transType, 16);
            } catch (Exception e) {
                e.printStackTrace();
            }
            hcbFile0018.terminalNumber = cardTransactionRecord.terminalNo;
            hcbFile0018.transactionDate = cardTransactionRecord.transDate;
            hcbFile0018.transactionTime = cardTransactionRecord.transTime;
            hcbFile0018List.add(hcbFile0018);
        }
        return hcbFile0018List;
    }

    @Override
    public boolean read0018ByFun() {
        return true;
    }
}
