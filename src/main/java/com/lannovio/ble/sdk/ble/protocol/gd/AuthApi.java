package com.lannovio.ble.sdk.ble.protocol.gd;

import com.elvelin.gz.hcb.CardReaderDevice;
import com.lannovio.android_gvbledevicesdk.manage.bean.ResultInfo;
import com.solnorix.etcobureader.reader.ObuConnectManger;
import com.solnorix.utils.AppContext;
import com.synevik.util.SimpleUtils;

/**
 * 粤通充值宝的设备认证（三步）：C0 取设备随机数 Rnd1；C1 下发服务端证书与 random2，设备返回会话主密钥
 * E1、签名 S1 和设备证书；C2 下发服务端 HMAC，设备返回客户端 HMAC F2。每步是发给已连接 OBU 的一条
 * 指令（CLA 80，INS C0/C1/C2），C1 的应答依次是 E1、S1、设备证书，各带一字节长度。code 0 为成功。
 */
public final class AuthApi {

    private static String sRnd1 = "";
    private static String sE1 = "";
    private static String sS1 = "";
    private static String sDevCert = "";
    private static String sF2 = "";

    private AuthApi() {
    }

    public static synchronized ResultInfo auth_C0() {
        ResultInfo result = exchange("80C0000000");
        if (result.getCode() == 0) {
            sRnd1 = result.getData();
        }
        return result;
    }

    public static synchronized ResultInfo auth_C1(byte algorithmId, String serverCertificate, String random2) {
        String body = serverCertificate + random2;
        ResultInfo result = exchange("80C1" + SimpleUtils.bytes2hex(new byte[]{algorithmId}) + "00" + lc(body) + body);
        if (result.getCode() != 0) {
            return result;
        }
        byte[] reply = SimpleUtils.hex2bytes(result.getData());
        String[] fields = new String[3];
        int pos = 0;
        for (int i = 0; i < fields.length; i++) {
            if (pos >= reply.length || pos + 1 + (reply[pos] & 0xFF) > reply.length) {
                result.setCode(-2);
                result.setMessage("C1 reply too short");
                return result;
            }
            int len = reply[pos] & 0xFF;
            byte[] field = new byte[len];
            System.arraycopy(reply, pos + 1, field, 0, len);
            fields[i] = SimpleUtils.bytes2hex(field);
            pos += 1 + len;
        }
        sE1 = fields[0];
        sS1 = fields[1];
        sDevCert = fields[2];
        return result;
    }

    public static synchronized ResultInfo auth_C2(String serverHmac) {
        ResultInfo result = exchange("80C20000" + lc(serverHmac) + serverHmac);
        if (result.getCode() == 0) {
            sF2 = result.getData();
        }
        return result;
    }

    public static String getRnd1() {
        return sRnd1;
    }

    public static String getE1() {
        return sE1;
    }

    public static String getS1() {
        return sS1;
    }

    public static String getDevCert() {
        return sDevCert;
    }

    public static String getF2() {
        return sF2;
    }

    private static String lc(String hexBody) {
        return SimpleUtils.bytes2hex(new byte[]{(byte) (hexBody.length() / 2)});
    }

    /**
     * Sends one command to the OBU the connect manager holds; code -1 with the message when there
     * is none or the OBU refuses it.
     */
    private static ResultInfo exchange(String command) {
        ResultInfo result = new ResultInfo();
        CardReaderDevice reader = ObuConnectManger.getDeviceConnectManger(AppContext.getContext()).getObuReader();
        try {
            if (reader == null) {
                throw new IllegalStateException("no OBU connected");
            }
            result.setData(SimpleUtils.bytes2hex(reader.apdu(command)));
            result.setCode(0);
        } catch (Exception e) {
            result.setCode(-1);
            result.setMessage(String.valueOf(e.getMessage()));
        }
        return result;
    }
}
