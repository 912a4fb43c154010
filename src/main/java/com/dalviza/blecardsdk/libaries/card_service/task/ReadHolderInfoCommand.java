package com.dalviza.blecardsdk.libaries.card_service.task;

import com.dalviza.blecardsdk.libaries.ResultCodes;
import com.dalviza.blecardsdk.libaries.apdu.CommandBuilder;
import com.dalviza.blecardsdk.libaries.card_service.bean.CardOwner;
import com.dalviza.blecardsdk.libaries.card_service.command.BaseCardService;
import com.dalviza.blecardsdk.libaries.card_service.command.params.CardCallback;
import com.dalviza.blecardsdk.libaries.card_service.command.params.CardParams;
import com.dalviza.blecardsdk.libaries.utils.Logger;
import com.dalviza.blecardsdk.libaries.utils.SyncLatch;

import etc.obu.service.ServiceStatus;

public class ReadHolderInfoCommand extends CardCommand {

    private String holderCode;
    /**
     * Receives the parsed file in place; the caller reads it after the latch is released.
     */
    private CardOwner holderInfo;

    public ReadHolderInfoCommand(SyncLatch latch, BaseCardService cardService, String holderCode,
                                 CardOwner holderInfo, ServiceStatus status) {
        super(latch, cardService, "读持卡人信息", status);
        this.holderCode = holderCode;
        this.holderInfo = holderInfo;
    }

    @Override
    public void execute() {
        resetCard();
    }

    private void resetCard(){
        // Ending through finish when there is no service still releases the latch, so a waiting
        // caller is not left blocked.
        if(cardService == null){
            finish(ResultCodes.SERVICE_UNAVAILABLE.first, ResultCodes.SERVICE_UNAVAILABLE.second);
            return;
        }
        cardService.resetCard("1.1 卡复位", new CardCallback() {
            @Override
            public void onResult(int resultCode, CardParams cardParams, String msg) {
                // Reset success is judged by the transport code alone; no status word is checked.
                if(resultCode == 0){
                    Logger.debug(this, "卡复位 onSuccess");
                    selectMasterFile();
                }else{
                    finish(ResultCodes.SEND_FAILED.first, msg);
                }
            }
        });
    }

    private void selectMasterFile(){
        if(cardService == null){
            finish(ResultCodes.SERVICE_UNAVAILABLE.first, ResultCodes.SERVICE_UNAVAILABLE.second);
            return;
        }
        cardService.sendCommand("1.2 选3F00目录", CommandBuilder.selectFile("3F00"),
                new CardCallback() {
            @Override
            public void onResult(int resultCode, CardParams cardParams, String msg) {
                if(resultCode == 0){
                    // The read of 0016 is sent only after 3F00 is selected with a 9000 reply.
                    if(isSuccess(cardParams.getWorkData())){
                        Logger.debug(this, "选3F00目录 成功");
                        readHolderFile();
                    }else{
                        finish(ResultCodes.RESPONSE_ERROR.first, msg);
                    }
                }else{
                    finish(ResultCodes.SEND_FAILED.first, msg);
                }
            }
        });
    }

    private void readHolderFile(){
        if(cardService == null){
            finish(ResultCodes.SERVICE_UNAVAILABLE.first, ResultCodes.SERVICE_UNAVAILABLE.second);
            return;
        }
        cardService.sendCommand("1.3 读0016文件", CommandBuilder.readBinary("0016", 0, 0x37),
                new CardCallback() {
            @Override
            public void onResult(int resultCode, CardParams cardParams, String msg) {
                if(resultCode == 0){
                    if(isSuccess(cardParams.getWorkData())){
                        Logger.debug(this, "读0016文件 成功");
                        Logger.info(ReadHolderInfoCommand.this, "读持卡人信息成功" + "\n持卡人信息终极数据：" + cardParams.getWorkData());
                        // The whole response, trailing 9000 included, is passed to parse here,
                        // unlike the card info read, which strips the status word first.
                        holderInfo.parse(cardParams.getWorkData());
                        // Success reports the transport code 0 and the service message; the holder
                        // data is carried in holderInfo, not in status.
                        finish(resultCode, msg);
                    }else{
                        finish(ResultCodes.RESPONSE_ERROR.first, msg);
                    }
                }else{
                    finish(ResultCodes.SEND_FAILED.first, msg);
                }
            }
        });
    }


}
