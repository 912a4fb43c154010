/*
 * Sends one raw BLE piece cut by SegmentedCommand. execute replaces the parent's packet building:
 * it posts a job to the ActionScheduler that records the piece on the CommandStack, writes the hex
 * text, counts the send and restarts this piece's timeout.
 */
package com.dalviza.blecardsdk.libaries.command_mode.queued;

import com.dalviza.blecardsdk.libaries.utils.Logger;
import com.dalviza.blecardsdk.libaries.command_mode.base.ActionScheduler;
import com.dalviza.blecardsdk.libaries.command_mode.base.entitys.CommandStack;
import com.dalviza.blecardsdk.libaries.command_mode.parsing.SegmentedCommand;

/**
 * Sends one raw BLE segment of a split command.
 */
public class QueuedCommand extends SegmentedCommand {
    /**
     * Kept apart from payload, so toString shows only channel and sequence.
     */
    private String text;
    public QueuedCommand(final String taskname, int channel, String text) {
        super(taskname);
        this.channel = channel;
        this.text = text;
    }
    @Override
    public void execute() {
        ActionScheduler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                CommandStack.getInstance().add(QueuedCommand.this);
                bleWriter.write(text);
                sendCount++;
                Logger.logSend(QueuedCommand.this,QueuedCommand.this,text,sendCount);
                // Cancelling first clears any timeout from an earlier send of this piece before
                // the new one starts.
                timeoutHandler.cancel();
                timeoutHandler.start(QueuedCommand.this);
            }
        });
    }
}
