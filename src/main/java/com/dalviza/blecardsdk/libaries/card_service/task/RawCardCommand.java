package com.dalviza.blecardsdk.libaries.card_service.task;

import com.dalviza.blecardsdk.libaries.ResultCodes;
import com.dalviza.blecardsdk.libaries.apdu.CommandBuilder;
import com.dalviza.blecardsdk.libaries.card_service.command.BaseCardService;
import com.dalviza.blecardsdk.libaries.card_service.command.params.CardCallback;
import com.dalviza.blecardsdk.libaries.card_service.command.params.CardParams;
import com.dalviza.blecardsdk.libaries.utils.Logger;
import com.dalviza.blecardsdk.libaries.utils.SyncLatch;

import etc.obu.service.ServiceStatus;

public class RawCardCommand extends CardCommand {

    private String command;

    public RawCardCommand(SyncLatch latch, BaseCardService cardService, String command, ServiceStatus status) {
        super(latch, cardService, "卡片指令", status);
        this.command = command;
    }

    @Override
    public void execute() {
        // With no service, the task ends at once with SERVICE_UNAVAILABLE, so the latch is still
        // released.
        if(cardService == null){
            finish(ResultCodes.SERVICE_UNAVAILABLE.first, ResultCodes.SERVICE_UNAVAILABLE.second);
            return;
        }
        String cmd_0018 = CommandBuilder.readRecord("0018", 0x01, 0x17, new String[0]);
        Logger.log("cmd--------------------" + cmd_0018);
        cardService.sendCommand("1.1卡片指令", command, new CardCallback() {
            @Override
            public void onResult(int resultCode, CardParams cardParams, String msg) {
                // Only the transport result is checked here, and the status word is not tested. A
                // card error reply therefore still finishes with code 0 and the raw response as
                // info.
                if(resultCode == 0){
                    finish(resultCode, cardParams.getWorkData());
                }else{
                    finish(ResultCodes.SEND_FAILED.first, msg);
                }
            }
        });
    }

}
