/*
 * Sends a device command made of C9 plus the hex form of a status value, and reports the outcome
 * through the finish method inherited from CardCommand. If there is no card service, the task ends
 * at once with the NO_CARD_SERVICE code and text. Otherwise the callback passes on the work data
 * on success, or the COMMAND_FAILED code together with the callback's message.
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
 * 更新防拆状态：C9 + 状态值
 */
public class AntiTamperUpdateTask extends CardCommand {
    private final int value;

    public AntiTamperUpdateTask(SyncLatch latch, BaseCardService cardService, ServiceStatus status, int value) {
        super(latch, cardService, "更新防拆状态", status);
        this.value = value;
    }

    @Override
    public void execute() {
        if (cardService == null) {
            finish(ResultCodes.NO_CARD_SERVICE.first, ResultCodes.NO_CARD_SERVICE.second);
            return;
        }
        // For value 5 the payload is C905. intToHex only pads to two digits, so 300 gives C912C
        // and the payload grows past one byte.
        cardService.sendDeviceCommand(commandName, "C9" + HexEncoder.intToHex(value), new CardCallback() {
            @Override
            public void onResult(int code, CardParams params, String msg) {
                // Code 0 means the command channel succeeded; the work data is passed on as is,
                // without further checks.
                if (code == 0) {
                    finish(code, params.getWorkData());
                } else {
                    finish(ResultCodes.COMMAND_FAILED.first, msg);
                }
            }
        });
    }
}
