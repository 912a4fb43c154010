/*
 * Base for commands whose Wx frame may be too long for one send. splitPackets builds the frame
 * and, above 95 bytes, cuts it into PacketCommand pieces that copy this command's sequence flag,
 * task name and sender; CommandTask.Builder queues those pieces in its place.
 */
package com.dalviza.blecardsdk.libaries.command_mode.task.runner;

import com.dalviza.blecardsdk.libaries.utils.Logger;
import com.dalviza.blecardsdk.libaries.protocol_mode.codec.HexEncoder;
import com.dalviza.blecardsdk.libaries.protocol_mode.util.ResponseData;
import com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.frame.core.WxFrame;

/**
 * 实现此类，可以拆包发送，如A5、A1
 */
public abstract class SplitCommand extends BaseCommand {
    public SplitCommand() {
    }
    /**
     * Construct
     * @param commandcontext
     */
    public SplitCommand(String commandcontext) {
        super(commandcontext);
    }
    public SplitCommand(String commandcontext, String commandhex) {
        super(commandcontext,commandhex);
    }

    /**
     * 默认SIZE--95
     * 拆包指令会默认自动拆包，只有大于95会拆
     * @return 获取拆包的命令集
     */
    public PacketCommand[] splitPackets() {
        // Builds protocolPacket, which must be a WxFrame for the cast below.
        preparePacket();
        WxFrame packet = (WxFrame)protocolPacket;
        String frameHex = packet.getPacket().getHex();
        // Hex uses two characters per byte: 190 characters is 95 bytes and returns null, while 192
        // characters is 96 bytes and splits.
        if (frameHex.length() / 2 <= 95) {
            return null;
        }
        Logger.logSplit(this, this.seqFlag, frameHex);
        return buildPackets(packet.getPacket().getCmdId(), frameHex);
    }
    /**
     * split data frame
     */
    private PacketCommand[] buildPackets(String cmd, String payload) {
    	String[] datas = HexEncoder.splitWxPackets(payload);
    	PacketCommand[] ret = new PacketCommand[datas.length]; //构造命令对象
		for(int i = 0; i < datas.length; i++){
			PacketCommand pack = PacketBuilder.build(cmd, "  【包裹24协议层 分包指令... "+ "分包计数" + i + "  分包总数" + datas.length + "】", datas[i]);
			 pack.setSubPacket(true);
			 // Every piece shares this command's flag, so seqFlag must be set before splitPackets;
			 // CommandTask.Builder.addCommand does so.
			 pack.setSeqFlag(this.seqFlag);
			 pack.setPacketIndex(i);
			 pack.setPacketCount(datas.length);
			 pack.setTaskName(getTaskName());
			 pack.setSender(this.sender);
			 pack.setData(datas[i]);
			 pack.setTaskName(getTaskName());
			 pack.setParentCommand(this);
			 // With three pieces, index 0 is marked first and not last, and index 2 is marked
			 // last.
			 pack.setFirst(i == 0);
			 if (i == datas.length - 1) {
			     pack.setLast(true);
			 }else{
			     pack.setLast(false);
			 }
			 ret[i] = pack;
		}
		return ret;
    }
    @Override
	public void execute() {
		// 此类需要继承拆包处理,不能执行任何事情
	}
    @Override
	protected void handleResponse(ResponseData buffer) {}
}
