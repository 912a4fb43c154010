/*
 * Forwards one SE command string to the card service. It finishes with the reply's work data on
 * success, with COMMAND_FAILED and the service message on a nonzero code, or with NO_CARD_SERVICE
 * when no service is set.
 */
package com.dalviza.blecardsdk.libaries.card_service.task;

import com.dalviza.blecardsdk.libaries.ResultCodes;
import com.dalviza.blecardsdk.libaries.utils.Logger;
import com.dalviza.blecardsdk.libaries.utils.SyncLatch;
import com.dalviza.blecardsdk.libaries.card_service.command.params.CardCallback;
import com.dalviza.blecardsdk.libaries.card_service.command.params.CardParams;
import com.dalviza.blecardsdk.libaries.card_service.command.BaseCardService;

import etc.obu.service.ServiceStatus;

/**
 * SE通道
 */
public class SeChannelTask extends CardCommand {

    /**
     * Passed unchanged to sendSeCommand, and set once in the constructor.
     */
    private final String seCommand;

    public SeChannelTask(SyncLatch latch, BaseCardService cardService, String seCommand, ServiceStatus status) {
        super(latch, cardService, "SE通道", status);
        this.seCommand = seCommand;
    }

    @Override
    public void execute() {
        if (cardService == null) {
            finish(ResultCodes.NO_CARD_SERVICE.first, ResultCodes.NO_CARD_SERVICE.second);
            return;
        }
        cardService.sendSeCommand("1.1 SE通道", seCommand, new CardCallback() {
            @Override
            public void onResult(int code, CardParams params, String msg) {
                if (code == 0) {
                    Logger.debug(this, "SE通道 成功: " + params.getWorkData());
                    // The work data, not msg, becomes the result text, so the SE reply travels in
                    // the message argument of finish.
                    finish(code, params.getWorkData());
                } else {
                    finish(ResultCodes.COMMAND_FAILED.first, msg);
                }
            }
        });
    }
}
