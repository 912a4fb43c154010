/*
 * An A5 command that can be built with or without hex and splits like any SplitCommand. Unlike A0
 * and A1, its priority field has no initializer, so the no-argument constructor leaves it at 0.
 */
package com.dalviza.blecardsdk.libaries.command_mode.task;

import com.dalviza.blecardsdk.libaries.command_mode.task.runner.SplitCommand;

public class CommandA5 extends SplitCommand {
    private int priority;
    public CommandA5(){}
    public CommandA5(String commandname, int priority) {
        super(commandname);
        this.priority = priority;
    }
    public CommandA5(String commandname, int priority, String commandhex) {
        super(commandname,commandhex);
        this.priority = priority;
    }
    public int getPriority() {
        return priority;
    }
    @Override
    public String getCommandCode() {
        return "A5";
    }
}
