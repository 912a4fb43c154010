/*
 * Sends the CC device command to read the device type, and finishes with the raw work data on
 * success. The data is not interpreted here; the class comment's rule, that content after the
 * first three bytes marks a new device, is not checked in this code. Failures become
 * NO_CARD_SERVICE when there is no service, otherwise COMMAND_FAILED with the callback message.
 */
package com.dalviza.blecardsdk.libaries.card_service.task;

import com.dalviza.blecardsdk.libaries.ResultCodes;
import com.dalviza.blecardsdk.libaries.card_service.command.BaseCardService;
import com.dalviza.blecardsdk.libaries.card_service.command.params.CardCallback;
import com.dalviza.blecardsdk.libaries.card_service.command.params.CardParams;
import com.dalviza.blecardsdk.libaries.utils.SyncLatch;

import etc.obu.service.ServiceStatus;

/**
 * 齐鲁设备类型：CC，返回数据前3字节之后有内容为新设备
 */
public class DeviceTypeCcTask extends CardCommand {

    public DeviceTypeCcTask(SyncLatch latch, BaseCardService cardService, ServiceStatus status) {
        super(latch, cardService, "获取设备类型", status);
    }

    @Override
    public void execute() {
        if (cardService == null) {
            finish(ResultCodes.NO_CARD_SERVICE.first, ResultCodes.NO_CARD_SERVICE.second);
            return;
        }
        cardService.sendDeviceCommand(commandName, "CC", new CardCallback() {
            @Override
            public void onResult(int code, CardParams params, String msg) {
                if (code == 0) {
                    finish(code, params.getWorkData());
                } else {
                    finish(ResultCodes.COMMAND_FAILED.first, msg);
                }
            }
        });
    }
}
