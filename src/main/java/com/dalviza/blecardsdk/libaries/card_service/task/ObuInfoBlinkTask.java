/*
 * Builds a C7 device command from a blink count and a blink duration, each hex encoded, and
 * reports the result through finish. Without a card service the task ends at once with
 * NO_CARD_SERVICE. Otherwise success yields the work data, and any non-zero code yields
 * COMMAND_FAILED with the callback message.
 */
package com.dalviza.blecardsdk.libaries.card_service.task;

import com.dalviza.blecardsdk.libaries.ResultCodes;
import com.dalviza.blecardsdk.libaries.card_service.command.BaseCardService;
import com.dalviza.blecardsdk.libaries.card_service.command.params.CardCallback;
import com.dalviza.blecardsdk.libaries.card_service.command.params.CardParams;
import com.dalviza.blecardsdk.libaries.protocol_mode.codec.HexEncoder;
import com.dalviza.blecardsdk.libaries.utils.SyncLatch;

import etc.obu.service.ServiceStatus;

/**
 * OBU指示灯闪烁：C7 + 次数 + 时长
 */
public class ObuInfoBlinkTask extends CardCommand {
    private final int blinkNumber;
    private final int blinkTime;

    public ObuInfoBlinkTask(SyncLatch latch, BaseCardService cardService, ServiceStatus status, int blinkNumber, int blinkTime) {
        super(latch, cardService, "设置指示灯", status);
        this.blinkNumber = blinkNumber;
        this.blinkTime = blinkTime;
    }

    @Override
    public void execute() {
        if (cardService == null) {
            finish(ResultCodes.NO_CARD_SERVICE.first, ResultCodes.NO_CARD_SERVICE.second);
            return;
        }
        // Count 3 and time 10 give C7030A. Each value is padded only to two hex digits, so a value
        // above 255 makes its field longer and shifts the field after it.
        cardService.sendDeviceCommand(commandName, "C7" + HexEncoder.intToHex(blinkNumber) + HexEncoder.intToHex(blinkTime), new CardCallback() {
            @Override
            public void onResult(int code, CardParams params, String msg) {
                if (code == 0) {
                    finish(code, params.getWorkData());
                } else {
                    finish(ResultCodes.COMMAND_FAILED.first, msg);
                }
            }
        });
    }
}
