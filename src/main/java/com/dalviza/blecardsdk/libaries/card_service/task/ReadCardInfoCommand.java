package com.dalviza.blecardsdk.libaries.card_service.task;

import com.dalviza.blecardsdk.libaries.ResultCodes;
import com.dalviza.blecardsdk.libaries.apdu.CommandBuilder;
import com.dalviza.blecardsdk.libaries.card_service.bean.CardInformation;
import com.dalviza.blecardsdk.libaries.card_service.command.BaseCardService;
import com.dalviza.blecardsdk.libaries.card_service.command.params.CardCallback;
import com.dalviza.blecardsdk.libaries.card_service.command.params.CardParams;
import com.dalviza.blecardsdk.libaries.utils.Logger;
import com.dalviza.blecardsdk.libaries.utils.SyncLatch;

import etc.obu.service.ServiceStatus;

public class ReadCardInfoCommand extends CardCommand {

    /**
     * Filled in place so the caller reads it after the latch is released; parse runs before
     * setBalance.
     */
    private final CardInformation cardInfo;

    public ReadCardInfoCommand(SyncLatch latch, BaseCardService cardService, CardInformation cardInfo,
                               ServiceStatus status) {
        super(latch, cardService, "获取卡片信息", status);
        this.cardInfo = cardInfo;
    }

    @Override
    public void execute() {
        resetCard();
    }

    private void resetCard() {
        // Every step checks the service first and ends through finish, so the latch is released
        // even when no service is present.
        if(cardService == null){
            finish(ResultCodes.SERVICE_UNAVAILABLE.first, ResultCodes.SERVICE_UNAVAILABLE.second);
            return;
        }
        cardService.resetCard("1.1 卡复位", new CardCallback() {
            @Override
            public void onResult(int resultCode, CardParams cardParams, String msg) {
                // Reset success is judged by the transport code alone; no status word is checked
                // before selection follows.
                if (resultCode == 0){
                    Logger.debug(this, "卡复位 成功");
                    selectApp1001();
                }else{
                    finish(ResultCodes.SEND_FAILED.first, msg);
                }
            }
        });
    }

    private void selectApp1001(){
        if(cardService == null){
            finish(ResultCodes.SERVICE_UNAVAILABLE.first, ResultCodes.SERVICE_UNAVAILABLE.second);
            return;
        }
        cardService.sendCommand("1.2 选1001目录", CommandBuilder.selectFile("1001"), new CardCallback() {
            @Override
            public void onResult(int resultCode, CardParams cardParams, String msg) {
                if(resultCode == 0){
                    // Selection counts as successful only when the reply ends with 9000; otherwise
                    // the chain stops before any file is read.
                    if(isSuccess(cardParams.getWorkData())){
                        Logger.debug(this, "选1001目录 成功");
                        readFile0015();
                    }else{
                        finish(ResultCodes.RESPONSE_ERROR.first, msg);
                    }
                }else{
                    finish(ResultCodes.SEND_FAILED.first, msg);
                }
            }
        });
    }

    private void readFile0015(){
        if(cardService == null){
            finish(ResultCodes.SERVICE_UNAVAILABLE.first, ResultCodes.SERVICE_UNAVAILABLE.second);
            return;
        }
        cardService.sendCommand("1.3 读0015文件",
                CommandBuilder.readBinary("0015", 0, 0x2b),
                new CardCallback() {
            @Override
            public void onResult(int resultCode, CardParams cardParams, String msg) {
                if(resultCode == 0){
                    String workData = cardParams.getWorkData();
                    if(isSuccess(workData)){
                        Logger.info(ReadCardInfoCommand.this, "获取卡片信息成功" + "\n卡片信息终极数据：" + workData);
                        // Strip the trailing status word
                        workData = workData.substring(0, workData.length() - 4);
                        // parse receives only the file data; for example, a 90-character reply
                        // becomes 86 characters.
                        cardInfo.parse(workData);
                        readBalance();
                    }else{
                        finish(ResultCodes.RESPONSE_ERROR.first, msg);
                    }
                }else{
                    finish(ResultCodes.SEND_FAILED.first, msg);
                }
            }
        });
    }

    private void readBalance(){
        if(cardService == null){
            finish(ResultCodes.SERVICE_UNAVAILABLE.first, ResultCodes.SERVICE_UNAVAILABLE.second);
            return;
        }
        cardService.sendCommand("1.4 读余额", "805C000204", new CardCallback() {
            @Override
            public void onResult(int resultCode, CardParams cardParams, String msg) {
                if(resultCode == 0){
                    String workData = cardParams.getWorkData();
                    if(isSuccess(workData)){
                        Logger.info(ReadCardInfoCommand.this, "读余额成功" + "\n余额终极数据：" + workData);
                        // The same four-character strip as in the file read leaves only the
                        // balance hex.
                        workData = workData.substring(0, workData.length() - 4);

                        // The remaining hex is parsed as base 16: a reply "000003E89000" becomes
                        // "000003E8", stored as 1000.
                        cardInfo.setBalance(Integer.parseInt(workData, 16));
                        // Success passes the transport result code 0 and the service message, not
                        // the data, because the results already live in cardInfo.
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
