/*
 * Multi-frame command whose code is always "A1" and whose count and index stay at 1 and 0, since
 * nothing here changes them.
 */
package com.dalviza.blecardsdk.libaries.command_mode.model;

import com.dalviza.blecardsdk.libaries.command_mode.model.task.MultiFrameCommand;

public class PacketCounter extends MultiFrameCommand {
    private int count = 1;
    private int index = 0;

    public int getCount() {
        return count;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public String getCommand() {
        return "A1";
    }
}
