/*
 * Fetches the device serial and random from the card service and builds the request data for the
 * new offline authentication. On success the result is a_deviceSN= with the serial decoded from
 * hex, plus a_requestData= holding the device random hex followed by the hex of a session random
 * from EnCryptUtil.jlRequestSesRand. A nonzero code finishes with COMMAND_FAILED, and status.print
 * runs after either outcome.
 */
package com.dalviza.blecardsdk.libaries.card_service.task;

import com.dalviza.blecardsdk.libaries.ResultCodes;
import com.dalviza.blecardsdk.libaries.utils.Logger;
import com.dalviza.blecardsdk.libaries.utils.SyncLatch;
import com.dalviza.blecardsdk.libaries.card_service.command.params.CardCallback;
import com.dalviza.blecardsdk.libaries.card_service.command.params.CardParams;
import com.dalviza.blecardsdk.libaries.card_service.command.BaseCardService;
import com.dalviza.blecardsdk.libaries.protocol_mode.codec.HexEncoder;
import com.util.EnCryptUtil;

import etc.obu.service.ServiceStatus;

/**
 * 获取sn和随机数
 */
public class GetSnAndRandomTask extends CardCommand {

    public GetSnAndRandomTask(SyncLatch latch, BaseCardService cardService, ServiceStatus status) {
        super(latch, cardService, "获取sn和随机数（新的脱机认证）", status);
    }

    @Override
    public void execute() {
        Logger.info(this, "获取sn和随机数（新的脱机认证） 准备执行+ Thread:" + Thread.currentThread().getName());
        if (cardService == null) {
            finish(ResultCodes.NO_CARD_SERVICE.first, ResultCodes.NO_CARD_SERVICE.second);
            return;
        }
        cardService.getSnAndRandom("获取sn和随机数（新的脱机认证）", new CardCallback() {
            @Override
            public void onResult(int code, CardParams params, String msg) {
                if (code == 0) {
                    String snHex = (String) params.get("JL_KEY_WX24_SN");
                    String randomHex = (String) params.get("JL_KEY_WX24_RANDOM");
                    // The request data is a plain concatenation, so a random of "1122" and session
                    // bytes 0x33 0x44 give "1122" followed by the hex of 33 44.
                    String result = "a_deviceSN=" + HexEncoder.hexToAscii(snHex) + "&a_requestData=" + randomHex + HexEncoder.bytesToHex(EnCryptUtil.getInstance().jlRequestSesRand());
                    finish(code, result);
                } else {
                    finish(ResultCodes.COMMAND_FAILED.first, msg);
                }
                status.print();
            }
        });
    }
}
