// Stand-in for com.android.recharge.ObuInterface, the public API class of JinYi's older OBU SDK (a
// vendor library no registry serves). It runs on the in-tree JinYi GV SDK (GVObuSDK): connect by
// scan, card and ESAM APDUs through the COS channel (0x82), raw device commands through the
// pass-through channel (0x85), device information, device authentication (0x8F), the 0018 records
// and the 0016 cardholder file after a PIN check. After each device exchange it records the
// device's status byte in BleApi.mAckStatus, the card's status word in BleApi.mSwStatus and the
// result in getErrCode().
package com.android.recharge;

import android.content.Context;

import com.lannovio.android_gvbledevicesdk.manage.bean.ConnectStatus;
import com.lannovio.android_gvbledevicesdk.manage.bean.DeviceInformation;
import com.lannovio.android_gvbledevicesdk.manage.bean.ResultInfo;
import com.lannovio.android_gvbledevicesdk.manage.callback.BleConnectCallback;
import com.lannovio.android_gvbledevicesdk.manage.sdk.GVObuSDK;
import com.lannovio.bluetooth.manage.BleApi;

import etc.obu.data.CardOwner;
import etc.obu.data.CardTransactionRecord;
import etc.obu.data.ReturnStatus;
import etc.obu.data.ServiceStatus;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class ObuInterface {
    private static final int CONNECT_TIMEOUT_SECONDS = 30;
    /** device answered nothing in time */
    private static final byte ACK_TIMEOUT = (byte) 0xFD;

    private final Context context;
    private final GVObuSDK sdk = new GVObuSDK();
    private final ReturnStatus errCode = new ReturnStatus();
    private final BlockingQueue<String> connectEvents = new LinkedBlockingQueue<>();

    public ObuInterface(Context context) {
        this.context = context;
    }

    private final BleConnectCallback connectCallback = new BleConnectCallback() {
        @Override
        public void OnBleConnect() {
            connectEvents.offer("connected");
        }

        @Override
        public void OnBleDisconnect() {
            connectEvents.offer("disconnected");
        }

        @Override
        public void OnBleConnectFail(ConnectStatus connectStatus) {
            connectEvents.offer(String.valueOf(connectStatus));
        }
    };

    public void initialize() {
        sdk.initialize(context);
        sdk.setBleConnectCallback(connectCallback);
    }

    /**
     * Scans for the OBU and connects; blocks until the link is ready or fails. Code 0 is success.
     */
    public ServiceStatus connectDevice() {
        connectEvents.clear();
        // the GV SDK holds one connect callback for all its users (the app's own GVObuSDK too):
        // this connect's events come here
        sdk.setBleConnectCallback(connectCallback);
        ResultInfo started = sdk.connect();
        if (started.getCode() != 0) {
            return new ServiceStatus(started.getCode(), started.getMessage());
        }
        try {
            String event = connectEvents.poll(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS);
            if ("connected".equals(event)) {
                BleApi.mAckStatus = 0;
                return new ServiceStatus(0, "连接成功");
            }
            return new ServiceStatus(-1, event == null ? "连接超时" : "连接失败:" + event);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return new ServiceStatus(-1, "连接中断");
        }
    }

    public etc.obu.data.ConnectStatus getConnectStatus() {
        ConnectStatus status = sdk.getConnectStatus();
        if (status == null) {
            return etc.obu.data.ConnectStatus.CONNECT_IDLE;
        }
        switch (status) {
            case CONNECT_ALREADY:
                return etc.obu.data.ConnectStatus.SERVICES_DISCOVERED;
            case FOUND_DEVICE:
            case CONNECT_GATT:
            case SERVICES_DISCOVERED:
                return etc.obu.data.ConnectStatus.FOUND_DEVICE;
            case SCAN_TIMEOUT:
                return etc.obu.data.ConnectStatus.SCAN_TIMEOUT;
            case DISCONNECTED:
                return etc.obu.data.ConnectStatus.DIS_CONNECTED;
            default:
                return etc.obu.data.ConnectStatus.CONNECT_IDLE;
        }
    }

    public void disconnectDevice() {
        sdk.disConnect();
    }

    /**
     * Device authentication with the app's random and MAC; 0 when the device accepts them.
     */
    public int intAuthDev(int randomLength, String random, String mac) {
        ResultInfo result = sdk.intAuthDev(random, mac);
        record(result, null);
        return result.getCode();
    }

    public DeviceInformation getDeviceInformation() {
        return sdk.getDeviceInformation();
    }

    /** card APDU; the answer is data + status word, null when the device did not answer */
    public String cardCommand(String apdu) {
        return cos(1, apdu);
    }

    /** ESAM APDU; the answer is data + status word, null when the device did not answer */
    public String esamCommand(String apdu) {
        return cos(2, apdu);
    }

    /**
     * Raw device command through the pass-through channel; the device's answer is copied to rsp.
     */
    public ServiceStatus transCommand(boolean isFactory, byte password, byte[] req, int len, byte[] rsp) {
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < len; i++) {
            hex.append(String.format("%02X", req[i]));
        }
        String[] resp = new String[1];
        ResultInfo result = sdk.transChannel(0, 0, hex.toString(), resp);
        record(result, resp[0]);
        if (result.getCode() == 0 && resp[0] != null) {
            for (int i = 0; i + 1 < resp[0].length() && i / 2 < rsp.length; i += 2) {
                rsp[i / 2] = (byte) Integer.parseInt(resp[0].substring(i, i + 2), 16);
            }
        }
        return new ServiceStatus(result.getCode(), result.getCode() == 0 ? resp[0] : result.getMessage());
    }

    /**
     * Verifies the PIN, then reads up to count records of 0018 (newest first); stops at the first
     * missing record.
     */
    public ServiceStatus readCardTransactionRecord(String pin, int count, List<CardTransactionRecord> records) {
        ServiceStatus status = openApplication(pin);
        if (status.getServiceCode() != 0) {
            return status;
        }
        for (int i = 1; i <= count; i++) {
            String answer = cardCommand(String.format("00B2%02XC400", i));
            if (answer == null) {
                return new ServiceStatus(errCode.getStatus(), errCode.getErrString());
            }
            if (!answer.endsWith("9000") || answer.length() < 50) {
                break;
            }
            records.add(new CardTransactionRecord(answer.substring(0, 46)));
        }
        return new ServiceStatus(0, String.valueOf(records.size()));
    }

    /**
     * Verifies the PIN, then reads the cardholder file 0016.
     */
    public ServiceStatus readCardOwnerRecord(String pin, CardOwner owner) {
        ServiceStatus status = openApplication(pin);
        if (status.getServiceCode() != 0) {
            return status;
        }
        String answer = cardCommand("00B0960037");
        if (answer == null || !answer.endsWith("9000") || answer.length() < 114) {
            return new ServiceStatus(-1, answer == null ? errCode.getErrString() : answer);
        }
        owner.setOwnerId(answer.substring(0, 2));
        owner.setStaffId(answer.substring(2, 4));
        owner.setOwnerName(text(answer.substring(4, 44), "GBK"));
        owner.setOwnerLicenseNumber(text(answer.substring(44, 108), "US-ASCII"));
        owner.setOwnerLicenseType(answer.substring(108, 110));
        return new ServiceStatus(0, answer);
    }

    public ReturnStatus getErrCode() {
        return errCode;
    }

    /** selects the toll application and verifies the PIN (hex digits) */
    private ServiceStatus openApplication(String pin) {
        String[] commands = {"00A40000021001", String.format("00200000%02X%s", pin.length() / 2, pin)};
        for (String command : commands) {
            String answer = cardCommand(command);
            if (answer == null || !answer.endsWith("9000")) {
                return new ServiceStatus(errCode.getStatus() == 0 ? -1 : errCode.getStatus(),
                        answer == null ? errCode.getErrString() : answer);
            }
        }
        return new ServiceStatus(0, "");
    }

    /** text of a fixed-width hex field, padding (00 / FF) cut off */
    private static String text(String hex, String charset) {
        int end = hex.length();
        while (end >= 2 && (hex.startsWith("00", end - 2) || hex.regionMatches(true, end - 2, "FF", 0, 2))) {
            end -= 2;
        }
        byte[] bytes = new byte[end / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return new String(bytes, java.nio.charset.Charset.forName(charset));
    }

    private String cos(int target, String apdu) {
        String[] resp = new String[1];
        ResultInfo result = sdk.cosChannel(0, target, new String[]{apdu}, 1, resp);
        record(result, resp[0]);
        return resp[0];
    }

    /**
     * Positive codes are the device's status byte, -301 a card status word other than 9000, other
     * negative codes mean no answer.
     */
    private void record(ResultInfo result, String answer) {
        int code = result.getCode();
        if (code == 0) {
            errCode.setStatus(0);
            BleApi.mAckStatus = 0;
        } else if (code == -301 && answer != null && answer.length() >= 4) {
            errCode.setStatus(Integer.parseInt(answer.substring(answer.length() - 4), 16));
            BleApi.mAckStatus = 0;
        } else {
            errCode.setStatus(code);
            BleApi.mAckStatus = code > 0 ? (byte) code : ACK_TIMEOUT;
        }
        errCode.setErrString(result.getMessage());
        if (answer != null && answer.length() >= 4 && (code == 0 || code == -301)) {
            BleApi.mSwStatus = Integer.parseInt(answer.substring(answer.length() - 4), 16);
        }
    }
}
