/*
 * Issues the raw-channel call through the sendRaw overload that takes no command string. It ends
 * through finish: a fixed success text on code 0, or CARD_ERROR with the transport message
 * otherwise.
 */
package com.dalviza.blecardsdk.libaries.card_service.task;

import com.dalviza.blecardsdk.libaries.ResultCodes;
import com.dalviza.blecardsdk.libaries.card_service.command.BaseCardService;
import com.dalviza.blecardsdk.libaries.card_service.command.params.CardCallback;
import com.dalviza.blecardsdk.libaries.card_service.command.params.CardParams;
import com.dalviza.blecardsdk.libaries.utils.Logger;
import com.dalviza.blecardsdk.libaries.utils.SyncLatch;

import etc.obu.service.ServiceStatus;

public class EsamResetTask extends CardCommand {


    public EsamResetTask(SyncLatch latch, BaseCardService cardService, ServiceStatus status) {
        super(latch, cardService, "Esam复位", status);
    }

    @Override
    public void execute() {
        resetEsam();
    }

    private void resetEsam() {
        // A null service ends the task with NOT_INITIALIZED before anything is sent.
        if (cardService == null) {
            finish(ResultCodes.NOT_INITIALIZED.first,
                    ResultCodes.NOT_INITIALIZED.second);
            return;
        }

        // Only the transport code decides success here; the work data is neither checked nor
        // returned.
        cardService.sendRaw("1.1 Esam复位",
                new CardCallback() {
                    @Override
                    public void onResult(int code, CardParams result, String message) {
                        if (code == 0x0) {
                            Logger.info(this, "Esam复位 成功");
                            // The message is fixed text, not response data, so callers learn only
                            // that the step succeeded.
                            finish(code,"Esam复位 成功");
                        } else {
                            finish(ResultCodes.CARD_ERROR.first, message);
                        }
                    }
                });
    }


}
