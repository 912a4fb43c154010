/*
 * Assembles an ordered task from commands and runs it. The Builder stamps each command with the
 * task name, the sender and a label from A0 to A7, and it may append a ChainedCommand after a
 * plain command. linkCommands() wires neighbours through their next and previous links. Callers
 * must call linkCommands() before the first run, because run() relinks only on reuse. On reuse,
 * run() clears reply data, removes NextFrameCommand entries and relinks, which restores next links
 * that replies or frame splitting redirected.
 */
package com.dalviza.blecardsdk.libaries.command_mode.model.task;

import com.dalviza.blecardsdk.libaries.utils.Logger;
import com.dalviza.blecardsdk.libaries.command_mode.base.entitys.BleDeviceInfo;
import com.dalviza.blecardsdk.libaries.command_mode.base.entitys.CommandContext;
import com.dalviza.blecardsdk.libaries.command_mode.base.entitys.CommandRequest;
import com.dalviza.blecardsdk.libaries.command_mode.base.entitys.CommandStack;
import com.dalviza.blecardsdk.libaries.command_mode.base.entitys.TaskExecutor;

import java.util.LinkedList;

/**
 * Runs a task: each execute() runs it on a new thread, and run() clears the shared CommandStack and
 * fires the first command. Later commands follow through their next links.
 */
public class TaskThread extends Thread implements TaskExecutor {
    private Builder builder;
    /**
     * Stays false until a non-empty task has fired once; after that, each run starts by resetting
     * leftover state.
     */
    private boolean started = false;

    private TaskThread() {
    }

    private TaskThread(Builder builder) {
        this.builder = builder;
        started = false;
    }

    @Override
    public void execute() {
        // A new Thread wraps this object, so run() executes on a fresh thread each time; execute()
        // never starts this Thread object itself.
        new Thread(this).start();
    }

    @Override
    public void run() {
        if (started) { // 重复使用时，必须要清除所有之前留下来的尾巴
            builder.clearFrameData();
            builder.removeAckCommands();
            builder.linkCommands();
        }
        if (builder.commands.size() == 0) {
            Logger.error(this, "任务【" + builder.taskName + "】无任何可执行命令");
            return;
        }
        CommandStack.getInstance().clear();
        builder.commands.get(0).execute();
        // An empty task returns before this point, so it stays unstarted.
        started = true;
    }

    public static class Builder {
        private String taskName;
        private BleDeviceInfo sender;
        /**
         * Keeps insertion order, and that order decides both the labels and the next links.
         */
        private LinkedList<CommandContext> commands = new LinkedList<>();
        private CommandContext lastCommand;

        public TaskThread.Builder setSender(BleDeviceInfo sender) {
            this.sender = sender;
            return this;
        }

        public TaskThread.Builder setTaskName(String taskName) {
            this.taskName = taskName;
            return this;
        }

        /**
         * Adds a ChainedCommand by default.
         */
        public TaskThread.Builder addCommand(CommandContext commandContext) {
            return addCommand(commandContext, true);
        }

        /**
         * With addChainCommand true, each BaseCommand entry that is not a CommandRequest is
         * followed by a ChainedCommand that collects its reply; other entries get none.
         */
        public TaskThread.Builder addCommand(CommandContext commandContext, boolean addChainCommand) {
            // checkConfigured() throws instead of returning false, so the task name and sender
            // must be set before any command is added.
            if (checkConfigured()) {
                if (commandContext instanceof BaseCommand) {
                    BaseCommand bc = (BaseCommand) commandContext;
                    bc.setTaskName(taskName);
                    // Labels cycle with the list position, so the entry at index 9 gets A1 (9 %
                    // 8).
                    bc.setLabel("A" + commands.size()%8);
                    bc.setSender(sender);
                    commands.add(bc);
                    this.lastCommand = bc;
                } else {
                    commandContext.setTaskName(taskName);
                    commandContext.setSender(sender);
                    commands.add(commandContext);
                    this.lastCommand = commandContext;
                }
                if(!(commandContext instanceof CommandRequest) & commandContext instanceof BaseCommand & addChainCommand) {
                    ChainedCommand ch = new ChainedCommand();
                    ch.setCommandName(this.lastCommand.getName() + " 取指令");
                    ch.setTaskName(taskName);
                    ch.setSender(sender);
                    ch.setParent((BaseCommand) this.lastCommand);
                    // The label uses the index the ChainedCommand is about to take: a command at
                    // index 0 gets A0 and its ChainedCommand gets A1.
                    ch.setLabel("A" + commands.size()%8);
                    commands.add(ch);
                }
            }
            return this;
        }

        public TaskThread.Builder linkCommands() {
            linkNeighbours();
            return this;
        }

        public TaskThread build() {
            return new TaskThread(this);
        }

        private void removeAckCommands() {
            for (CommandContext command : commands) {
                if (command instanceof NextFrameCommand) {
                    commands.remove(command);
                }
            }
        }

        /**
         * Next is set on every entry except the last and previous on every entry except the first;
         * the last entry's next keeps whatever value it already had.
         */
        private void linkNeighbours() {
            for (int i = 0; i < commands.size(); i++) {
                if (i != commands.size() - 1) {
                    commands.get(i).setNext(commands.get(i + 1));
                }
                if (i != 0) {
                    commands.get(i).setPrevious(commands.get(i - 1));
                }
            }
        }

        private boolean checkConfigured() {
            if (taskName == null) {
                throw new RuntimeException("请先设置taskName");
            }
            if (sender == null) {
                throw new RuntimeException("请先设置commandSender");
            }

            return true;
        }

        /**
         * This empties the data of each BaseCommand, including parents whose data collects chained
         * reply payloads.
         */
        public void clearFrameData() {
            for (CommandContext command : commands) {
                if (command instanceof BaseCommand) {
                    BaseCommand bcmd = (BaseCommand) command;
                    bcmd.setData("");
                }
            }
        }
    }
}
