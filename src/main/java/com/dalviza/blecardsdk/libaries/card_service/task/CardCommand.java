/*
 * Base class for card tasks that report through a shared ServiceStatus and SyncLatch. A subclass
 * runs its APDU steps in execute, and each path ends in finish. finish writes the code and info
 * into status before counting the latch down, so a caller waiting on the latch sees the result
 * once it is released.
 */
package com.dalviza.blecardsdk.libaries.card_service.task;

import com.dalviza.blecardsdk.libaries.card_service.command.BaseCardService;
import com.dalviza.blecardsdk.libaries.command_mode.base.entitys.Executable;
import com.dalviza.blecardsdk.libaries.utils.SyncLatch;

import etc.obu.service.ServiceStatus;

public abstract class CardCommand implements Executable {

    protected SyncLatch latch;
    protected BaseCardService cardService;
    protected String commandName;

    protected ServiceStatus status;

    public CardCommand(SyncLatch latch, BaseCardService cardService, String commandName, ServiceStatus status){
        this.latch = latch;
        this.cardService = cardService;
        this.commandName = commandName;
        this.status = status;
    }

    protected void finish(int code, String info){
        status.setServiceCode(code);
        status.setServiceInfo(info);
        latch.countDown();
    }

    /**
     * Also stores a result object in status before the latch is released.
     */
    protected void finish(int code, String info, Object object){
        status.setServiceCode(code);
        status.setServiceInfo(info);
        status.setServiceObject(object);
        latch.countDown();
    }

    // Status word 9000 marks a successful APDU response
    protected boolean isSuccess(String response){
        return response.endsWith("9000");
    }
}
