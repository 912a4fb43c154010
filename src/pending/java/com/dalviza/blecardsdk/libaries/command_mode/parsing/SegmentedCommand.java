/*
 * Base for commands sent on one channel with a sequence number and hex payload. execute has the
 * inherited preparePacket build protocolPacket, then sendPayload either sends the frame in one
 * write or cuts it into BLE-sized QueuedCommand pieces, chains them and starts the first. The last
 * piece of that chain takes over this command's next executable, so the outer command list carries
 * on after it. The response handler here does nothing.
 */
package com.dalviza.blecardsdk.libaries.command_mode.parsing;

import com.dalviza.blecardsdk.libaries.utils.Logger;
import com.dalviza.blecardsdk.libaries.command_mode.base.entitys.CommandContext;
import com.dalviza.blecardsdk.libaries.command_mode.queued.QueuedCommand;
import com.dalviza.blecardsdk.libaries.protocol_mode.codec.HexEncoder;
import com.dalviza.blecardsdk.libaries.protocol_mode.util.ResponseData;
import com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.core.WxPacket;
import com.util.CardUtils;

/**
 * 任何命一个命令是否需要拆包，只要判断当前命令包装的数据帧是大于20
 */
public abstract class SegmentedCommand extends  CommandContext {
    /**
     * Group head for this command; splitIntoPackets copies it onto every QueuedCommand piece it
     * creates.
     */
    protected SegmentedCommand parent;
    protected int channel = 0;
    protected int sequence = 0;
    protected String payload = "";

    public SegmentedCommand() {

    }

    public SegmentedCommand(String taskname) {
        super(taskname);
    }

    public SegmentedCommand(String taskname, int channel, String payload) {
        super(taskname);
        this.channel = channel;
        this.payload = payload;
    }

    /**
     * 数据帧不超过20字节时直接发送，否则拆包后从第一包开始发送
     */
    private void sendPayload() {
        // The cast needs preparePacket to have produced a WxPacket; execute runs preparePacket
        // just before this.
        WxPacket packet = (WxPacket) protocolPacket;
        if (packet.getLength() <= 20) {
            super.execute();
        } else {
            Logger.logSegment(this,packet.getHex());
            // Only the first piece is started here; the remaining pieces are linked behind it by
            // setNextCommand in splitIntoPackets.
            splitIntoPackets(packet.getHex())[0].execute();
        }
    }

    @Override
    public String toString() {
        // Channel and sequence rendered as hex, then the payload; QueuedCommand keeps its text
        // outside payload, so for it only channel and sequence show.
        return CardUtils.toHexString(channel, 2) + CardUtils.toHexString(sequence, 2) + payload;
    }

    /**
     * 拆包，并把各包依次串联
     *
     * @return 返回多个命令
     */
    private QueuedCommand[] splitIntoPackets(String data) {
    	String[] datas = HexEncoder.splitBlePackets(data);
        int length = datas.length;
    	QueuedCommand[] ret = new QueuedCommand[length];
        QueuedCommand packet;
		for(int i = 0; i < datas.length; i++){
			 packet = new QueuedCommand(Logger.buildPacketName(this, i, datas.length),channel,datas[i]);
			 packet.setTaskName(getTaskName());
			 packet.setSender(getSender());
			 packet.setParent(getParent());
			 // A piece is marked last only when this command is itself last and the piece is the
			 // final one, e.g. three pieces of a last command give false, false, true, while a
			 // non-last command gives all false.
			 if (isLast()) {
                 if (i == datas.length - 1) {//如果是分包最后一个
                     packet.setLast(true);
                 } else {
                     packet.setLast(false);
                 }
             }else{
                 packet.setLast(false);
             }
		    ret[i] = packet;
		 }
        for (int i = 0; i < length; i++) {
            if (i != length - 1) {
                ret[i].setNextCommand(ret[i + 1]);
            } else {
                ret[i].setNextExecutable(getNextExecutable());//自动发送下一条
            }
        }
        // This command's own next link is replaced so it points at the first piece.
        setNextCommand(ret[0]);
		return ret;
    }

    @Override
    public void execute() {
        // preparePacket must come first because sendPayload reads protocolPacket.
        preparePacket();
        sendPayload();
    }

    public int getChannel() {
        return channel;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public String getPayload() {
        return payload;
    }

    @Override
    public String getCommandCode() {
        // Here the command code is the channel as hex, not a fixed code like the A0, A1 and A5
        // commands return.
        return HexEncoder.intToHex(channel, 2);
    }

    public SegmentedCommand getParent() {
        return parent;
    }
    public void setParent(SegmentedCommand parent) {
        this.parent = parent;
    }

    @Override
    protected void handleResponse(ResponseData buffer) {
    }
}
