/*
 * Builds an ordered list of commands for one BLE task and runs it. The Builder turns each added
 * command into list entries: a split command over the size limit becomes one PushDataCommand per
 * piece, other non-request commands are used as segmented commands or wrapped, and requests go in
 * unchanged; linkCommands then chains the entries. Running clears the CommandStack and starts the
 * first entry. The sequence counter and the extras Bundle are static, shared by every builder and
 * task.
 */
package com.dalviza.blecardsdk.libaries.command_mode.task.runner;

import android.os.Bundle;
import android.util.Log;

import com.dalviza.blecardsdk.libaries.command_mode.base.entitys.BleDeviceInfo;
import com.dalviza.blecardsdk.libaries.command_mode.base.entitys.CommandContext;
import com.dalviza.blecardsdk.libaries.command_mode.base.entitys.CommandRequest;
import com.dalviza.blecardsdk.libaries.command_mode.base.entitys.CommandStack;
import com.dalviza.blecardsdk.libaries.command_mode.base.entitys.Executable;
import com.dalviza.blecardsdk.libaries.command_mode.parsing.CommandWrapper;
import com.dalviza.blecardsdk.libaries.command_mode.parsing.SegmentedCommand;
import com.dalviza.blecardsdk.libaries.command_mode.queued.PushDataCommand;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * Runs a built command list; each execute runs it on a new thread, so a task can be run again.
 */
public class CommandTask extends Thread implements Executable{
    private static int sequence = 0;//此标记是会不断加以区分task队列的
    /**
     * Store behind putExtra and getExtra; values stay between tasks until overwritten.
     */
    private static Bundle sharedExtras = new Bundle();

    public static class Builder {
        private LinkedList<CommandContext> commands = new LinkedList<>();
        private CommandContext lastCommand;
        private String taskName;
        private BleDeviceInfo sender;
        private Bundle extras = new Bundle();

        public Builder setSender(BleDeviceInfo sender){
            this.sender = sender;
            return this;
        }

        public Builder setTaskName(String taskName) {
            this.taskName = taskName;
            return this;
        }

        /**
         * 添加一个命令到命令组，单条命令、组合命令、拆包命令、数据集合
         * @param commandcontext Any command
         */
        public Builder addCommand(CommandContext commandcontext) {
            // Flag, task name and sender must be set before splitPackets, because each piece
            // copies them when built.
            if (commandcontext instanceof SplitCommand) {
                ((BaseCommand)commandcontext).setSeqFlag("A" + commands.size() % 8);//标记
                commandcontext.setTaskName(taskName);
                commandcontext.setSender(sender);
                PacketCommand[] allPackets = ((SplitCommand) commandcontext).splitPackets();//拆包获取通过，如果为null，说明不需要拆包
                if (allPackets == null) {
                    addSingleCommand(commandcontext);
                }else{
                    addSplitCommands(allPackets);
                }
            }else {
                addSingleCommand(commandcontext);
            }
            return this;
        }
        /**
         * Requests are added as they are; other commands are wrapped in a PushDataCommand unless
         * already segmented. The counter advances for every added entry, but only non-request
         * entries store the new value.
         */
        private Builder addSingleCommand(CommandContext commandcontext){
            SegmentedCommand cmd;
            if (commandcontext instanceof CommandRequest) {
                // checkReady either throws or returns true, so a missing task name or sender
                // aborts the add with an exception rather than skipping the command.
                if(checkReady()){
                    sequence++;
                    commandcontext.setTaskName(taskName);
                    commandcontext.setSender(sender);
                    commands.add(commandcontext);
                    lastCommand = commandcontext;
                }
            }else{
                if (commandcontext instanceof SegmentedCommand) {
                    cmd = (SegmentedCommand) commandcontext;
                } else {
                    // commands.size() is the position this entry will take, which CommandWrapper
                    // turns into the A0 to A7 flag.
                    cmd = new PushDataCommand(new CommandWrapper(taskName, commands.size(), commandcontext));//包装数据
                }
                if(checkReady()){
                    sequence++;
                    cmd.setTaskName(taskName);
                    cmd.setSender(sender);
                    cmd.setSequence(sequence);
                    commands.add(cmd);
                    lastCommand = cmd;
                }
            }
            return this;
        }
        /**
         * 添加需要拆包的命令集合
         */
        public Builder addSplitCommands(PacketCommand[] allPackets) {
            // Position where the first piece will land; every piece's wrapper is given this same
            // position.
            final int headIdx = commands.size();
            SegmentedCommand sc;
            for(int segno = 0; segno < allPackets.length; segno++) {
                sc = new PushDataCommand(segno, allPackets.length, new CommandWrapper(taskName, headIdx, allPackets[segno]));
                if (checkReady()) {
                    sc.setTaskName(taskName);
                    sc.setSender(sender);
                    // Pieces take the current counter without advancing it, so a whole split group
                    // carries one sequence value.
                    sc.setSequence(sequence);
                    if (segno == allPackets.length - 1) {
                        sc.setLast(true);
                    } else {
                        sc.setLast(false);
                    }
                    commands.add(sc);
                    lastCommand = sc;
                }
            }
            //为虚拟头赋父引用,倒序，快速得到头
            for (int i = commands.size() - 1; i >= commands.size() - allPackets.length; i--) {
            	((PushDataCommand)commands.get(i)).setParent((SegmentedCommand)commands.get(commands.size() - allPackets.length));
                // The backward walk covers only the new pieces and gives each the group's first
                // piece as parent; e.g. two earlier entries and three pieces make indices 4, 3 and
                // 2 all point at index 2, and only index 2 gets logging.
                if (i == commands.size() - allPackets.length) {
                	((PushDataCommand) commands.get(i)).setLoggingEnabled(true);//虚头打印
                }
            }
            return this;
        }
        /**
         * Does nothing; run calls it before linkCommands on repeat runs.
         */
        private void finish() {}

        public Builder linkCommands() {
            linkAll();
            return this;
        }

        /**
         * Links both ways: each entry points to the next and back to the previous, so the first
         * gets no previous link and the last no next link.
         */
        private void linkAll() {
            for (int i = 0; i < commands.size(); i++) {
                if (i != commands.size() - 1) {
                    commands.get(i).setNextCommand(commands.get(i + 1));
                }
                if (i != 0) {
                    commands.get(i).setPreviousCommand(commands.get(i - 1));
                }
            }
        }

        /**
         * 构建producer
         */
        public CommandTask build() {
            // The task keeps this builder itself, so commands added after build still join its
            // list.
            CommandTask producer = new CommandTask(this);
            return producer;
        }

        public void prepare() {
        }

        /**
         * Never returns false; a missing task name or sender throws a RuntimeException instead.
         */
        private boolean checkReady() {
            if (this.taskName == null) {
                throw new RuntimeException("请先设置taskName");
            }
            if (this.sender == null) {
                throw new RuntimeException("请先设置commandSender");
            }
            return true;
        }
    }


    /**
     * 设置属性
     */
    public static boolean putExtra(String key, Object value) {
        // The typed checks must precede Serializable, since String, Integer and Boolean are all
        // Serializable; a null or non-serializable value is not stored, yet true is still
        // returned.
        if (value instanceof String) {
            sharedExtras.putString(key, (String) value);
        } else if (value instanceof Integer) {
            sharedExtras.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            sharedExtras.putBoolean(key, (boolean) value);
        } else if (value instanceof Serializable) {
            sharedExtras.putSerializable(key, (Serializable)value);
        }
        return true;
    }

    /**
     * 获取数据
     */
    @SuppressWarnings("unchecked")
    public static <T> T getExtra(String key) {
        // The cast is unchecked, so asking for the wrong type fails with ClassCastException where
        // the caller uses the result.
        return (T)sharedExtras.get(key);
    }

    private boolean started = false;
    private Builder builder;
    public static String SN_KEY = "SN";
    public static String CRC8_RANDOM_KEY = "CRC8_RANDOM";

    /**
     * Resets the counter shared by all builders, so the next added entry gets sequence 1.
     */
    public static void resetSequence() {
        sequence = 0;
    }

    private CommandTask(){}
    private CommandTask(CommandTask.Builder builder) {
        this.builder = builder;
        started = false;
    }
    @Override
    public void execute() {
        // run then executes on that new thread, not the caller's.
        new Thread(this).start();
    }

    @Override
    public void run() {
        // Relinking happens only on a repeat run; for the first run the caller must already have
        // called linkCommands, or the entries are not chained.
        if (started) {
            builder.prepare();
            builder.finish();
            builder.linkCommands();
        }
        // An empty list returns before started is set, so a later run still counts as a first run.
        if(builder.commands.size() == 0) {
            Log.e("TaskForWx24", "任务" + builder.taskName + "无任何可执行命令");
            return;
        }
        // Entries recorded on the stack by earlier sends are dropped before this run begins.
        CommandStack.getInstance().clear();
        builder.commands.get(0).execute();//first execute
        started = true;
    }
}
