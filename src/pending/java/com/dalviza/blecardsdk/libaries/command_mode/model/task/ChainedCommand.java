/*
 * Follow-up command that runs after a parent command to fetch that command's reply; it reports
 * code "AA", runs with priority 0 and sends a frame carrying the parent's sequence.
 */
package com.dalviza.blecardsdk.libaries.command_mode.model.task;

import com.dalviza.blecardsdk.libaries.protocol_mode.base.ProtocolPacket;
import com.dalviza.blecardsdk.libaries.protocol_mode.frame.core.FrameValidator;
import com.dalviza.blecardsdk.libaries.protocol_mode.frame.data.model.ProtocolFrame;

public class ChainedCommand extends BaseCommand {
    protected BaseCommand parent;
    public ChainedCommand() {
        this.priority = 0;
    }
    @Override
    protected void buildPacket(ProtocolPacket protocolPacket) {
        // The packet must be a FrameValidator or this cast throws, and the parent must be set
        // beforehand or reading its sequence throws NullPointerException; mode 0 is set before the
        // frame's sequence and length are filled in.
        FrameValidator fv = (FrameValidator) protocolPacket;
        fv.setMode(0);
        ProtocolFrame protocolFrame = (ProtocolFrame) fv.getRequest().getFrame();
        protocolFrame.setSequence(getParent().getSequence());
        protocolFrame.setLength(this.getLength());
    }

    public BaseCommand getParent() {
        return parent;
    }

    public void setParent(BaseCommand parent) {
        this.parent = parent;
    }

    @Override
    public String getCommand() {
        return "AA";
    }
}
