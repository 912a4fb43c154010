/*
 * Verifies offline authentication data with EnCryptUtil without sending anything through the card
 * service. execute hex-encodes the device serial, reads the phone id and current time, converts
 * all four inputs to bytes and passes them to jlCheckAuthData. A leading zero byte in the reply
 * means success, and the rest is returned as a_deviceSN=...&a_authData=... A nonzero code or any
 * exception finishes with ENCRYPT_FAILED.
 */
package com.dalviza.blecardsdk.libaries.card_service.task;

import android.content.Context;

import com.dalviza.blecardsdk.libaries.ResultCodes;
import com.dalviza.blecardsdk.libaries.utils.Logger;
import com.dalviza.blecardsdk.libaries.utils.PhoneIdUtil;
import com.dalviza.blecardsdk.libaries.utils.SyncLatch;
import com.dalviza.blecardsdk.libaries.utils.TimeUtil;
import com.dalviza.blecardsdk.libaries.card_service.command.BaseCardService;
import com.dalviza.blecardsdk.libaries.protocol_mode.codec.HexEncoder;
import com.util.EnCryptUtil;

import etc.obu.service.ServiceStatus;

/**
 * 检验报文
 */
public class CheckAuthReportTask extends CardCommand {

    private String devSn;
    private String authData;
    private Context context;

    public CheckAuthReportTask(SyncLatch latch, BaseCardService cardService, String devSn, String authData, Context context, ServiceStatus status) {
        super(latch, cardService, "检验报文（新的脱机认证）", status);
        this.devSn = devSn;
        this.authData = authData;
        this.context = context;
    }

    @Override
    public void execute() {
        Logger.info(this, "检验报文（新的脱机认证） 准备执行+ Thread:" + Thread.currentThread().getName());

        try {
            String hexDeviceSN = HexEncoder.asciiToHex(devSn);

            String intTime = TimeUtil.currentTime();
            String phoneIdHex = PhoneIdUtil.getPhoneId(context);
            // The logged lengths are of hex strings, so each figure is two characters per byte.
            Logger.debug("ContentValues", "phoneId:" + phoneIdHex + ",bytes length:" + phoneIdHex.length() + ", current:" + intTime + ",bytes length:" + intTime.length()
                    + "， deviceSN = " + hexDeviceSN + "deviceSN length = " + hexDeviceSN.length() + ", authData = " + this.authData + ", authData length = " + this.authData.length());
            byte[] phoneId = HexEncoder.hexToBytes(phoneIdHex);
            byte[] deviceSN = HexEncoder.hexToBytes(hexDeviceSN);
            byte[] nowTime = HexEncoder.hexToBytes(intTime);
            byte[] authData = HexEncoder.hexToBytes(this.authData);

            // Argument order here is phone id, serial, time, auth data, unlike the activation
            // task, which passes auth data before time.
            byte[] response = EnCryptUtil.getInstance().jlCheckAuthData(phoneId, deviceSN, nowTime, authData);

            Logger.debug("ContentValues", "checkAuth: @@@@@@@@@@@@@@@@@@@@@");
            Logger.debug("ContentValues", "当前时间: " + intTime);
            Logger.debug("ContentValues", "checkAuth 结果: " + EnCryptUtil.toHex(response, false));
            if (response[0] == 0x00) {
                String result = EnCryptUtil.toHex(response, false);
                // Removing the first two hex characters strips the result-code byte, so a reply 00
                // 12 34 yields only the hex of 12 34.
                result = result.substring(2);

                Logger.debug("ContentValues", "result: 检验" + result);
                // The success payload joins the decoded serial and the remaining reply hex as
                // a_deviceSN and a_authData pairs separated by an ampersand.
                finish(0, "a_deviceSN=" + HexEncoder.hexToAscii(hexDeviceSN) + "&a_authData=" + result);
            } else {
                finish(ResultCodes.ENCRYPT_FAILED.first, "检验报文失败1");
            }
        } catch (Exception e) {
            // An empty or null reply also ends here, because reading response[0] throws on it.
            e.printStackTrace();
            finish(ResultCodes.ENCRYPT_FAILED.first, "检验报文失败2," + e.getMessage());
        }
    }
}
