/*
 * Asks the card service to authenticate the device with the given serial and auth code, and on
 * success returns the reply's work data as the result message. A missing service finishes with
 * NO_CARD_SERVICE. A nonzero callback code finishes with COMMAND_FAILED and the service's message.
 */
package com.dalviza.blecardsdk.libaries.card_service.task;

import com.dalviza.blecardsdk.libaries.ResultCodes;
import com.dalviza.blecardsdk.libaries.utils.Logger;
import com.dalviza.blecardsdk.libaries.utils.SyncLatch;
import com.dalviza.blecardsdk.libaries.card_service.command.params.CardCallback;
import com.dalviza.blecardsdk.libaries.card_service.command.params.CardParams;
import com.dalviza.blecardsdk.libaries.card_service.command.BaseCardService;

import etc.obu.service.ServiceStatus;

public class DeviceAuthServerTask extends CardCommand {

    private String devSn;
    private String authCode;

    public DeviceAuthServerTask(SyncLatch latch, BaseCardService cardService, String devSn, String authCode, ServiceStatus status) {
        super(latch, cardService, "设备认证服务器", status);
        this.devSn = devSn;
        this.authCode = authCode;
    }

    @Override
    public void execute() {
        if (cardService == null) {
            finish(ResultCodes.NO_CARD_SERVICE.first, ResultCodes.NO_CARD_SERVICE.second);
            return;
        }
        // Completion happens only inside this callback. On success the work data, not msg, becomes
        // the finish text, so the server reply travels in the message argument of finish.
        cardService.authDevice("1.设备认证服务器", devSn, authCode, new CardCallback() {
            @Override
            public void onResult(int code, CardParams params, String msg) {
                if (code == 0) {
                    Logger.debug(this, "设备认证服务器 成功: " + params.getWorkData());
                    finish(code, params.getWorkData());
                } else {
                    finish(ResultCodes.COMMAND_FAILED.first, msg);
                }
            }
        });
    }
}
