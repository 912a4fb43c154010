/*
 * An A0 command built from a name and hex; it splits like any SplitCommand and adds a priority
 * that defaults to 1 with the no-argument constructor.
 */
package com.dalviza.blecardsdk.libaries.command_mode.task;

import com.dalviza.blecardsdk.libaries.command_mode.task.runner.SplitCommand;

public class CommandA0 extends SplitCommand {
    private int priority = 1;
    public CommandA0(){}
    public CommandA0(String commandname, String commandhex, int priority) {
        super(commandname, commandhex);
        this.priority = priority;
    }
    public int getPriority() {
        return priority;
    }
    @Override
    public String getCommandCode() {
        return "A0";
    }
}
