/*
 * Sends a user command on the push-data channel. A wrapped CommandRequest is executed directly;
 * anything else goes through the segmented send of the parent class, wrapped in start and end log
 * lines when this object heads a split group.
 */
package com.dalviza.blecardsdk.libaries.command_mode.queued;

import com.dalviza.blecardsdk.libaries.utils.Logger;
import com.dalviza.blecardsdk.libaries.command_mode.base.entitys.CommandRequest;
import com.dalviza.blecardsdk.libaries.command_mode.parsing.CommandWrapper;
import com.dalviza.blecardsdk.libaries.command_mode.parsing.SegmentedCommand;
import com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.google_protobuf.model.common.WxEm;

public class PushDataCommand extends SegmentedCommand {

    private int index = 0; //当前计数,拆包会多次使用
    private int total = 1; //总数，拆包会多次使用
    private String data = ""; //当前发送的数

    private CommandWrapper wrapper;

    private boolean loggingEnabled = false; //是否打印日志，在链表里第一个这是为true。防止在父命令里重复打印日

    /**
     * Each instance starts as its own parent with logging off;
     * CommandTask.Builder.addSplitCommands later points the parent at the group head and turns
     * logging on for that head only.
     */
    private PushDataCommand(String name, String data) {
        super(name, WxEm.EmCmdID.ECI_PUSH_RECV_DATA.getCode(), data);
        setParent(this);
        loggingEnabled = false;
    }

    /**
     * @param wrapper 用户传入一个用户数据wrapper
     */
    public PushDataCommand(CommandWrapper wrapper) {
        // Index 0 of 1 is used for a command that was not split.
        this(Logger.buildPushName(0, 1, wrapper), wrapper.getPayloadHex());
        this.wrapper = wrapper;
    }

    /**
     * @param wrapper 用户传入一个数据包装
     */
    public PushDataCommand(int index, int total, CommandWrapper wrapper) {
        this(Logger.buildPushName(index, total, wrapper), wrapper.getPayloadHex());
        this.wrapper = wrapper;
        this.index = index;
        this.total = total;
    }

    /**
     * 执行命令
     */
    @Override
    public void execute() {
        if (wrapper != null) {
            // A CommandRequest skips this object's own send, so no push framing or log bracketing
            // is applied to it.
            if (wrapper.getCommand() instanceof CommandRequest) {
                wrapper.getCommand().execute();
            } else {
                executeTraced();
            }
        } else {
            executeTraced();
        }
    }

    private void executeTraced() {
        if (loggingEnabled) {
            // Both public constructors read wrapper before storing it, so wrapper is non-null
            // here.
            Logger.log(wrapper.getCommand().getLogText());
        }
        super.execute();
        if (loggingEnabled) {
            Logger.logEnd(wrapper.getCommand().getLogText());
        }
    }

    /**
     * @return 推送的数据部分
     */
    public String getData() {
        // Separate from the payload given to the parent; only setData changes it.
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public CommandWrapper getWrapper() {
        return wrapper;
    }

    public void setLoggingEnabled(boolean loggingEnabled) {
        this.loggingEnabled = loggingEnabled;
    }

}
