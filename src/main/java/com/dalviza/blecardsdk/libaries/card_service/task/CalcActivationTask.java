/*
 * Builds a device activation message and delivers it through the card service. execute runs
 * calcActivationReport, which hex-encodes the serial, keeps the first eight hex characters of the
 * supplied random, and passes phone id, serial, auth data, current time and that random to
 * EnCryptUtil.jlReqDevAuthData. When the first returned byte is zero, the remaining bytes go to
 * sendActivationData, and the task finishes inside that callback. Otherwise, or on any exception,
 * it finishes with ENCRYPT_FAILED.
 */
package com.dalviza.blecardsdk.libaries.card_service.task;

import android.content.Context;
import android.util.Log;

import com.dalviza.blecardsdk.libaries.ResultCodes;
import com.dalviza.blecardsdk.libaries.utils.Logger;
import com.dalviza.blecardsdk.libaries.utils.PhoneIdUtil;
import com.dalviza.blecardsdk.libaries.utils.SyncLatch;
import com.dalviza.blecardsdk.libaries.utils.TimeUtil;
import com.dalviza.blecardsdk.libaries.card_service.command.params.CardCallback;
import com.dalviza.blecardsdk.libaries.card_service.command.params.CardParams;
import com.dalviza.blecardsdk.libaries.card_service.command.BaseCardService;
import com.dalviza.blecardsdk.libaries.protocol_mode.codec.HexEncoder;
import com.util.EnCryptUtil;

import etc.obu.service.ServiceStatus;

/**
 * 计算设备激活报文
 */
public class CalcActivationTask extends CardCommand {

    private String devSn;
    private String authData;
    private String deviceRand;
    private Context context;

    public CalcActivationTask(SyncLatch latch, BaseCardService cardService, String devSn, String authData, String deviceRand, Context context, ServiceStatus status) {
        super(latch, cardService, "计算设备激活报文（新的脱机认证）", status);
        this.devSn = devSn;
        this.authData = authData;
        this.deviceRand = deviceRand;
        this.context = context;
    }

    @Override
    public void execute() {
        calcActivationReport();
    }

    private void calcActivationReport() {
        Logger.info(this, "计算设备激活报文（新的脱机认证） step1 准备执行+ Thread:" + Thread.currentThread().getName());

        try {
            // 得到设备序列号
            String hexDeviceSN = HexEncoder.asciiToHex(devSn);

            // The local deviceRand declared next shadows the field. Only its first eight hex
            // characters (four bytes) enter the encryption call, so an input shorter than eight
            // characters throws and ends in the catch with ENCRYPT_FAILED.
            String result = deviceRand;

            String deviceRand = result.substring(0, 8);

            // The current time string is converted to bytes as hex, the same way as the phone id,
            // serial and auth data.
            String intTime = TimeUtil.currentTime();
            byte[] time = HexEncoder.hexToBytes(intTime);
            byte[] phoneId = HexEncoder.hexToBytes(PhoneIdUtil.getPhoneId(context));
            byte[] deviceSN = HexEncoder.hexToBytes(hexDeviceSN);
            byte[] authData = HexEncoder.hexToBytes(this.authData);
            byte[] devRand = HexEncoder.hexToBytes(deviceRand);

            Log.e("ContentValues", "reqDevAuthData-->>currentTime = " + intTime);

            byte[] bytesResult = EnCryptUtil.getInstance().jlReqDevAuthData(phoneId, deviceSN, authData, time, devRand);
            // 首字节为结果代码：0代表成功，其余都为错误
            Logger.debug("ContentValues", "initAuthData: @@@@@@@@@@@@@@@@@@@@@");
            Logger.debug("ContentValues", "当前时间: " + intTime);

            byte code = bytesResult[0];
            Logger.debug("ContentValues", "intAuthDevData: code = " + code + ", bytesResultStr = " + HexEncoder.bytesToHex(bytesResult));
            if (code == 0x00) {
                // Dropping the first two hex characters removes the result-code byte, so a reply
                // of 00 followed by AB CD leaves only the hex of AB CD to be sent.
                result = HexEncoder.bytesToHex(bytesResult);
                result = result.substring(2);

                Logger.debug("ContentValues", "intAuthDevData: code = " + code + ", result = " + result);
                sendActivationReport(result);
            } else {
                finish(ResultCodes.ENCRYPT_FAILED.first, "计算设备激活报文失败1");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // An empty or null reply also lands here, because reading byte 0 throws.
            finish(ResultCodes.ENCRYPT_FAILED.first, "计算设备激活报文失败2," + e.getMessage());
        }

    }

    /**
     * Sends the computed hex report to the card, and finish is called only from the callback. A
     * missing service gives NO_CARD_SERVICE, a zero code finishes with the service's message, and
     * any other code gives COMMAND_FAILED. status.print runs after either callback outcome.
     */
    private void sendActivationReport(String value) {
        if (cardService == null) {
            finish(ResultCodes.NO_CARD_SERVICE.first, ResultCodes.NO_CARD_SERVICE.second);
            return;
        }
        cardService.sendActivationData("计算设备激活报文（新的脱机认证） ", value, new CardCallback() {
            @Override
            public void onResult(int code, CardParams params, String msg) {
                if (code == 0) {
                    finish(code, msg);
                } else {
                    finish(ResultCodes.COMMAND_FAILED.first, msg);
                }
                status.print();
            }
        });
    }
}
