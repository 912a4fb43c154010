/*
 * Wraps a command so CommandTask.Builder can push it as data: the constructor stamps BaseCommand
 * and Command instances with a sequence flag and the task name, and the getters pass name and
 * payload hex through to the wrapped command.
 */
package com.dalviza.blecardsdk.libaries.command_mode.parsing;

import com.dalviza.blecardsdk.libaries.command_mode.custom.runner.Command;
import com.dalviza.blecardsdk.libaries.command_mode.base.entitys.CommandContext;
import com.dalviza.blecardsdk.libaries.command_mode.task.runner.BaseCommand;

public class CommandWrapper {
    private CommandContext command;
    public CommandWrapper(String taskname, int segno, CommandContext command) {
        this.command = command;
        // Only these two types are stamped; any other command is stored untouched. The flag cycles
        // through A0 to A7, e.g. segno 10 gives 10 % 8 = 2, so "A2".
        if (command instanceof BaseCommand) {
            ((BaseCommand)command).setSeqFlag("A" + segno % 8);
            command.setTaskName(taskname);
        }else if (command instanceof Command) {
            ((Command)command).setSeqFlag("A" + segno % 8);
            command.setTaskName(taskname);
        }
    }

    public String getName() {
        return command.getName();
    }

    public String getPayloadHex() {
        return command.getPayloadHex();
    }

    public CommandContext getCommand() {
        return command;
    }
}
