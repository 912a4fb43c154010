/*
 * An A1 command built from a name only; it splits like any SplitCommand and carries a priority
 * that defaults to 1.
 */
package com.dalviza.blecardsdk.libaries.command_mode.task;

import com.dalviza.blecardsdk.libaries.command_mode.task.runner.SplitCommand;

public class CommandA1 extends SplitCommand {
    private int priority = 1;
    public CommandA1() {}
    public CommandA1(String commandname, int priority) {
        super(commandname);;
        this.priority = priority;
    }
    public int getPriority() {
        return priority;
    }
    @Override
    public String getCommandCode() {
        return "A1";
    }
}
