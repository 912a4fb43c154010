package com.dalviza.blecardsdk.libaries.card_service.task;

import com.dalviza.blecardsdk.libaries.ResultCodes;
import com.dalviza.blecardsdk.libaries.apdu.CommandBuilder;
import com.dalviza.blecardsdk.libaries.card_service.bean.CardConsumeRecord;
import com.dalviza.blecardsdk.libaries.card_service.command.BaseCardService;
import com.dalviza.blecardsdk.libaries.card_service.command.params.CardCallback;
import com.dalviza.blecardsdk.libaries.card_service.command.params.CardParams;
import com.dalviza.blecardsdk.libaries.utils.Logger;
import com.dalviza.blecardsdk.libaries.utils.SyncLatch;

import etc.obu.service.ServiceStatus;

import java.util.List;

public class ReadRecordListCommand extends CardCommand {

    /**
     * Upper bound of the record indexes read; readRecord stops after index recordCount.
     */
    private int recordCount;
    /**
     * Its size is compared with recordCount in finish, so entries already in the list count toward
     * that total.
     */
    private List<CardConsumeRecord> records;

    public ReadRecordListCommand(SyncLatch latch, BaseCardService cardService, int recordCount,
                                 List<CardConsumeRecord> records, ServiceStatus status) {
        super(latch, cardService, "读联网收费复合消费过程文件", status);
        this.recordCount = recordCount;
        this.records = records;
    }

    @Override
    public void execute() {
        resetCard();
    }

    private void resetCard(){
        if(cardService == null){
            finish(ResultCodes.SERVICE_UNAVAILABLE.first, ResultCodes.SERVICE_UNAVAILABLE.second);
            return;
        }
        cardService.resetCard("1.1 卡复位", new CardCallback() {
            @Override
            public void onResult(int resultCode, CardParams cardParams, String msg) {
                if(resultCode == 0){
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
                    if(isSuccess(cardParams.getWorkData())){
                        Logger.debug(this, "选1001目录 成功");
                        // Record numbering begins at 1.
                        readRecord(1);
                    }else{
                        finish(ResultCodes.RESPONSE_ERROR.first, msg);
                    }
                }else{
                    finish(ResultCodes.SEND_FAILED.first, msg);
                }
            }
        });
    }

    private void readRecord(int recordIndex){
        if(cardService == null){
            finish(ResultCodes.SERVICE_UNAVAILABLE.first, ResultCodes.SERVICE_UNAVAILABLE.second);
            return;
        }
        cardService.sendCommand("1.3." + recordIndex + "  读0019文件",
                CommandBuilder.readRecord("0019", recordIndex, 0x2b, new String[0]),
                new CardCallback() {
                    @Override
                    public void onResult(int resultCode, CardParams cardParams, String msg) {
                        if(resultCode == 0){
                            if(isSuccess(cardParams.getWorkData())){
                                Logger.debug(this, "1.3." + recordIndex + "  读0019文件 成功");
                                CardConsumeRecord carConsumeInfo = new CardConsumeRecord(cardParams.getWorkData());
                                records.add(carConsumeInfo);
                                // finish is called after every record, before the next read is
                                // sent; it releases the latch only when the list has reached
                                // recordCount.
                                finish(resultCode, msg);
                                // Example with recordCount 3: records 1 and 2 each trigger the
                                // next read. Record 3 gives size 3, so finish releases the latch
                                // and index 4 is never requested.
                                if((recordIndex + 1) <= recordCount){
                                    readRecord(recordIndex + 1);
                                }
                            }else{
                                Logger.error(this, "1.3." + recordIndex + "  读0019文件 失败");
                                finish(ResultCodes.RESPONSE_ERROR.first, msg);
                            }
                        }else{
                            Logger.error(this, "1.3." + recordIndex + "  读0019文件 失败");
                            finish(ResultCodes.SEND_FAILED.first, msg);
                        }
                    }
                });
    }

    // Releases the latch on code -1 or once every requested record has been read
    @Override
    protected void finish(int code, String info){
        status.setServiceCode(code);
        status.setServiceInfo(info);

        // Once at least one record is held, the code and info are replaced by success. A failure
        // on a later record therefore still reports 0 with the records read so far.
        if(records.size() > 0){
            status.setServiceCode(0);
            status.setServiceInfo("读联网收费复合消费过程文件成功");
        }

        // Code -1 releases the latch regardless of how many records were collected.
        if(-1 == code){
            latch.countDown();
            if(records.size() > 0){
                Logger.debug(this, "读联网收费复合消费过程文件成功");
            }

        }else if(records.size() == recordCount){
            latch.countDown();
            if(records.size() > 0){
                Logger.debug(this, "读联网收费复合消费过程文件成功");
            }
        }
    }
}
