/*
 * Sends one caller-supplied command over the raw channel and reports through finish. On a zero
 * code the response work data itself becomes the message; otherwise the result is CARD_ERROR with
 * the callback's message.
 */
package com.dalviza.blecardsdk.libaries.card_service.task;

import com.dalviza.blecardsdk.libaries.ResultCodes;
import com.dalviza.blecardsdk.libaries.card_service.command.BaseCardService;
import com.dalviza.blecardsdk.libaries.card_service.command.params.CardCallback;
import com.dalviza.blecardsdk.libaries.card_service.command.params.CardParams;
import com.dalviza.blecardsdk.libaries.utils.Logger;
import com.dalviza.blecardsdk.libaries.utils.SyncLatch;

import etc.obu.service.ServiceStatus;

public class EsamCommandTask extends CardCommand {


    /**
     * command is passed to sendRaw as given, and no isSuccess check is applied to the reply, so
     * any response the transport delivers counts as success.
     */
    private final String command;

    public EsamCommandTask(SyncLatch latch, BaseCardService cardService,String command, ServiceStatus status) {
        super(latch, cardService, "Esam复位", status);
        this.command = command;
    }

    @Override
    public void execute() {

        // A null service ends the task with NOT_INITIALIZED before anything is sent.
        if (cardService == null) {
            finish(ResultCodes.NOT_INITIALIZED.first,
                    ResultCodes.NOT_INITIALIZED.second);
            return;
        }

        cardService.sendRaw("1.1 Esam复位",
                command,
                new CardCallback() {
                    @Override
                    public void onResult(int code, CardParams result, String message) {
                        if (code == 0x0) {
                            Logger.info(this, "Esam复位 成功: "+ result.getWorkData());
                            // finish receives code 0 and the raw work data, so the caller reads
                            // the card's reply from the message.
                            finish(code,result.getWorkData());
                        } else {
                            finish(ResultCodes.CARD_ERROR.first, message);
                        }
                    }
                });
    }


}
