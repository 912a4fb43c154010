/*
 * Sends one command made of a fixed header followed by the caller's hex data. On a successful
 * response it returns the first eight characters of the work data through finish; transport
 * failures map to CARD_ERROR and refused responses to DATA_ERROR.
 */
package com.dalviza.blecardsdk.libaries.card_service.task;

import com.dalviza.blecardsdk.libaries.ResultCodes;
import com.dalviza.blecardsdk.libaries.card_service.command.BaseCardService;
import com.dalviza.blecardsdk.libaries.card_service.command.params.CardCallback;
import com.dalviza.blecardsdk.libaries.card_service.command.params.CardParams;
import com.dalviza.blecardsdk.libaries.utils.Logger;
import com.dalviza.blecardsdk.libaries.utils.SyncLatch;

import etc.obu.service.ServiceStatus;

public class WriteCardTask extends CardCommand {

    /**
     * data is concatenated after the header as given; nothing here checks its format or length.
     */
    private String data;

    public WriteCardTask(SyncLatch latch, BaseCardService cardService, String data, ServiceStatus status) {
        super(latch, cardService, "写卡", status);
        this.data = data;
    }

    @Override
    public void execute() {
        writeCard();
    }

    private void writeCard() {
        // A null service ends the task with NOT_INITIALIZED before any command is built.
        if (cardService == null) {
            finish(ResultCodes.NOT_INITIALIZED.first,
                    ResultCodes.NOT_INITIALIZED.second);
            return;
        }

        String command = "805200000B" + data;
        cardService.send("写卡",
                command,
                new CardCallback() {
                    @Override
                    public void onResult(int code, CardParams result, String message) {
                        if (code == 0x0) {
                            // A code of 0 only means the exchange completed; isSuccess then judges
                            // the card's status in the work data.
                            if (isSuccess(result.getWorkData())) {
                                Logger.info(this, "写卡 成功");
                                Logger.debug(WriteCardTask.this, "写卡成功\n写卡终极数据：" + result.getWorkData());

                                // 写卡后返回数据
                                String newBalance = result.getWorkData().substring(0, 8);
                                // The result message is the first eight characters of workData;
                                // for example, 000003E89000 yields 000003E8.
                                finish(code, newBalance);
                            } else {
                                finish(ResultCodes.DATA_ERROR.first, message);
                            }
                        } else {
                            finish(ResultCodes.CARD_ERROR.first, message);
                        }
                    }
                });
    }

}
