/*
 * Single-frame command of type 1 with an empty packet-build step; execute() hands off to the base
 * class and only logs when the command code is empty.
 */
package com.dalviza.blecardsdk.libaries.command_mode.model.task;

import com.dalviza.blecardsdk.libaries.utils.Logger;
import com.dalviza.blecardsdk.libaries.protocol_mode.base.ProtocolPacket;

public abstract class SimpleCommand extends BaseCommand {
    public SimpleCommand(String sequence,String commandName){
        super(sequence,commandName);
        this.type = 1;
    }

    @Override
    public void execute() {
        super.execute();
        if(getCommand().isEmpty()) {
            Logger.log("cmd is empty");
        }
    }

    @Override
    protected void buildPacket(ProtocolPacket protocolPacket) {

    }
}
