/*
 * Base for commands whose request may not fit in one frame. execute() posts work to the
 * ActionScheduler, which resets state and then either sends the whole request through the base
 * execute() or splits it into a chain of SimpleCommand frames. The frames are linked to one
 * another, and the last frame is linked to the command this one pointed to before. This command's
 * next becomes the first frame, so after the final frame the task continues where it would have.
 */
package com.dalviza.blecardsdk.libaries.command_mode.model.task;

import com.dalviza.blecardsdk.libaries.utils.Logger;
import com.dalviza.blecardsdk.libaries.command_mode.base.ActionScheduler;
import com.dalviza.blecardsdk.libaries.protocol_mode.codec.HexEncoder;
import com.dalviza.blecardsdk.libaries.protocol_mode.base.ProtocolPacket;
import com.dalviza.blecardsdk.libaries.protocol_mode.frame.core.FrameValidator;

public abstract class MultiFrameCommand extends BaseCommand {
    public MultiFrameCommand() {
    }

    public MultiFrameCommand(String commandName) {
        super(commandName);
    }

    public MultiFrameCommand(String channel, String sequence) {
        super(channel, sequence);
    }

    private void sendFrames() {
        FrameValidator fv = (FrameValidator) request;
        String hex = fv.getRequest().getHexData();
        // Two hex characters make one byte: a 26-character string (13 bytes) goes out as one
        // frame, while 28 characters (14 bytes) are split.
        if (hex.length() / 2 <= 13) {
            super.execute();
        } else {
            Logger.logFrame(this, commandName, label, commandSender, hex);
            SimpleCommand[] simpleCommands = buildFrames(fv.getRequest().getCommandCode(), hex);
            simpleCommands[0].execute();
        }
    }

    private SimpleCommand[] buildFrames(String commandCode, String hex) {
        String[] splitHex = HexEncoder.splitHex(hex);
        SimpleCommand[] result = new SimpleCommand[splitHex.length];
        for (int i = 0; i < splitHex.length; i++) {
            SimpleCommand cmd = FrameFactory.create(commandCode, Logger.frameSequence(this, i, splitHex.length), splitHex[i]);
            cmd.setAck(true);
            cmd.setLabel(this.label);
            cmd.setIndex(i);
            cmd.setTotal(splitHex.length);
            cmd.setSender(this.getSender());
            cmd.setTaskName(commandName);
            cmd.setFrameData(splitHex[i]);
            cmd.setSender(this.getSender());
            result[i] = cmd;
            cmd.setFirst(i == 0);
        }
        // Linking starts only after every frame exists; the final frame takes over this command's
        // old next, which must be read before it is replaced below.
        for (int i = 0; i < result.length; i++) {
            if (i != result.length - 1) {
                result[i].setNext(result[i + 1]);
            } else {
                result[i].setNext(this.getNext());
            }
        }
        this.setNext(result[0]);
        return result;
    }

    @Override
    public void execute() {
        ActionScheduler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                MultiFrameCommand.this.resetState();
                MultiFrameCommand.this.sendFrames();
            }
        });
    }

    @Override
    protected void buildPacket(ProtocolPacket protocolPacket) {
    }

}
