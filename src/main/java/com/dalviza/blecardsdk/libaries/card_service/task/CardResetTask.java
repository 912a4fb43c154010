/*
 * Resets the card through the card service and reports the outcome. A missing service finishes
 * with NO_CARD_SERVICE, a zero callback code finishes with that code and the service message, and
 * any other code finishes with COMMAND_FAILED carrying the message.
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
 * 卡复位
 */
public class CardResetTask extends CardCommand {

    public CardResetTask(SyncLatch latch, BaseCardService cardService, ServiceStatus status) {
        super(latch, cardService, "卡复位", status);
    }

    @Override
    public void execute() {
        resetCard();
    }

    private void resetCard() {
        if (cardService == null) {
            finish(ResultCodes.NO_CARD_SERVICE.first, ResultCodes.NO_CARD_SERVICE.second);
            return;
        }
        // The task ends only when this callback calls finish, since no other code here completes
        // it after the request is sent.
        cardService.resetCard("卡复位", new CardCallback() {
            @Override
            public void onResult(int code, CardParams params, String msg) {
                if (code == 0) {
                    Logger.debug(this, "卡复位 成功");
                    finish(code, msg);
                } else {
                    Logger.debug(this, "卡复位 失败");
                    finish(ResultCodes.COMMAND_FAILED.first, msg);
                }
            }
        });
    }
}
