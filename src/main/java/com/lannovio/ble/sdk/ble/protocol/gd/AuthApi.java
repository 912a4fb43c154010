/*
 * Runs the three authentication steps and keeps each step's parsed reply in static fields that the
 * getters read. Each step builds its command and passes it to send. send frames the command and
 * splits the reply into a status code and a payload. The step then stores that payload or clears
 * its fields. The fields are shared across the whole process, so each new call replaces the
 * previous results.
 */
package com.lannovio.ble.sdk.ble.protocol.gd;

import com.lannovio.android_gvbledevicesdk.manage.bean.GVFrame;
import com.lannovio.android_gvbledevicesdk.manage.bean.ResultInfo;
import com.lannovio.android_gvbledevicesdk.manage.errorcode.NomalErrorCode;
import com.lannovio.android_gvbledevicesdk.manage.manager.BleApi;
import com.lannovio.android_gvbledevicesdk.manage.manager.GVGBTransmitStrategy;

/**
 * 广东协议充值宝设备认证。三步依次执行：C0 取设备随机数1；C1 下发算法标识、服务端证书与随机数2，
 * 设备返回 E1、S1 与设备证书；C2 下发服务端 HMAC，设备返回 F2。
 * 指令经已连接设备的 0x84 认证通道发送，应答为 94 状态 长度(2字节小端) 数据，
 * C1 的数据为三段，每段以2字节小端长度开头。
 */
public class AuthApi {
    private static String rnd1 = "";
    private static String e1 = "";
    private static String s1 = "";
    private static String devCert = "";
    private static String f2 = "";

    public static ResultInfo auth_C0() {
        String[] data = new String[1];
        ResultInfo result = send("C0", data);
        rnd1 = result.getCode() == 0 ? data[0] : "";
        return result;
    }

    public static ResultInfo auth_C1(byte algorithmId, String serverCertificate, String random2) {
        String[] data = new String[1];
        // An algorithm id of 0x01 gives "C101", and the two strings follow unchanged.
        ResultInfo result = send(String.format("C1%02X", algorithmId) + serverCertificate + random2, data);
        // These are cleared first so that a failed or truncated reply leaves all three empty.
        e1 = s1 = devCert = "";
        if (result.getCode() == 0) {
            String[] fields = new String[3];
            int at = 0;
            for (int i = 0; i < fields.length; i++) {
                if (data[0].length() < at + 4) {
                    result.setCode(-1);
                    result.setMessage("设备认证数据不完整");
                    return result;
                }
                // The length is little-endian, so its two bytes are swapped and then doubled to
                // count hex characters: "1000" becomes 0x0010, which is 16 bytes or 32 characters.
                int len = Integer.parseInt(data[0].substring(at + 2, at + 4) + data[0].substring(at, at + 2), 16) * 2;
                at += 4;
                // A short last segment is kept as whatever characters remain.
                fields[i] = data[0].substring(at, Math.min(at + len, data[0].length()));
                at += len;
            }
            e1 = fields[0];
            s1 = fields[1];
            devCert = fields[2];
        }
        return result;
    }

    public static ResultInfo auth_C2(String serverHMAC) {
        String[] data = new String[1];
        ResultInfo result = send("C2" + serverHMAC, data);
        f2 = result.getCode() == 0 ? data[0] : "";
        return result;
    }

    public static String getRnd1() {
        return rnd1;
    }

    public static String getE1() {
        return e1;
    }

    public static String getS1() {
        return s1;
    }

    public static String getDevCert() {
        return devCert;
    }

    public static String getF2() {
        return f2;
    }

    /**
     * 发送一条认证指令；成功时 data[0] 为应答数据
     */
    private static ResultInfo send(String command, String[] data) {
        ResultInfo result = new ResultInfo();
        String[] response = new String[1];
        int code = GVGBTransmitStrategy.sendData(BleApi.getService(), GVFrame.buildFrame((byte) 0x84, command), response);
        if (code == 0) {
            String answer = response[0] == null ? "" : response[0];
            // The status is the byte after 94, and the payload starts after the 2-byte length. For
            // example, "94000300AABBCC" gives code 0 and "AABBCC". A reply under 8 characters
            // gives -1.
            code = answer.length() < 8 ? -1 : Integer.parseInt(answer.substring(2, 4), 16);
            data[0] = answer.length() < 8 ? "" : answer.substring(8);
        }
        result.setCode(code);
        // data[0] stays null when the transport fails, so an empty string is stored instead.
        result.setData(data[0] == null ? "" : data[0]);
        result.setMessage(NomalErrorCode.getErrorString(code));
        return result;
    }
}
