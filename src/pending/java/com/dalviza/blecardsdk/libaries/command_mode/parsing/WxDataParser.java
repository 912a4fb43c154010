package com.dalviza.blecardsdk.libaries.command_mode.parsing;

import android.os.Handler;
import android.os.HandlerThread;

import com.dalviza.blecardsdk.libaries.utils.Logger;
import com.dalviza.blecardsdk.libaries.card_service.command.CardService;
import com.dalviza.blecardsdk.libaries.command_mode.base.DataParser;
import com.dalviza.blecardsdk.libaries.command_mode.base.entitys.BleDeviceInfo;
import com.dalviza.blecardsdk.libaries.command_mode.base.entitys.CommandContext;
import com.dalviza.blecardsdk.libaries.command_mode.base.entitys.Executable;
import com.dalviza.blecardsdk.libaries.command_mode.base.entitys.FrameBuffer;
import com.dalviza.blecardsdk.libaries.protocol_mode.codec.HexEncoder;
import com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.core.WxProtocolFactory;

/**
 * 智能 卡24协议 命令使用
 */
public class WxDataParser extends DataParser {
	private static Handler workerHandler;
	private static WxDataParser instance;
	private static CardService cardService;
	/**
	 * One static buffer, so chunks from any command are assembled into the same frame.
	 */
	private static FrameBuffer buffer = new FrameBuffer();

	/**
	 * 创建分析线程，设置线程名字,并启动
	 */
	private WxDataParser(){
		HandlerThread thread = new HandlerThread("纯24协议对接收到的数据进行分析") {};
		thread.start();
		workerHandler = new Handler(thread.getLooper());
	}
	/**
	 * Every call replaces the shared card service, even when the instance already exists.
	 */
	public static WxDataParser getInstance(CardService cardservice){
		cardService = cardservice;
		if(instance == null){
			synchronized (WxDataParser.class) {
				if(instance == null){
					instance = new WxDataParser();
				}
			}
		}
		return instance;
	}

	@Override
	public void onDataReceived(final String datahex, final CommandContext commandcontext,final BleDeviceInfo.DataCallback bleDeviceInfo) {
        Logger.log("微信协议对接收到的数据进行分析");
        // Only a last command is marked responded, and only when data arrived.
        if (datahex != null && commandcontext != null && commandcontext.isLast()) {
            commandcontext.setResponded(true);
        }
		// Null data means completion: the next executable runs without parsing.
		if (datahex == null) {
			notifyFinished(commandcontext);
        } else {
			// Lowercased with spaces removed, so the header check ignores case and spacing.
			String trimBleData = datahex.toLowerCase().replace(" ", "").trim();
			// A chunk starting with fe01 opens a new frame and drops any partial one; hex chars 4
			// to 8 give the frame length in bytes.
			if (trimBleData.startsWith("fe01")) {//收到标志头 fe01
				//ERROR DATA PROCESS,if Before a last data no end
				//i will process to new frame,clear buff and mark the first data
				buffer.reset();//clear old data
				//mark the total frame length
				buffer.setTotalLength(HexEncoder.hexToInt(trimBleData.substring(4, 8)));//parser the data length
				buffer.setFrameHex(trimBleData);//reset the frame hex
				buffer.setCurrentHex(trimBleData);//keep the current packet
				parseFrame(commandcontext,bleDeviceInfo);
			} else {
				//收到非标志头数据，占个位,将后续的数据拼接到初始帧尾
				buffer.setPacketIndex(buffer.getPacketIndex()+1);
				// Any other chunk is appended to the frame being built.
				buffer.setCurrentHex(trimBleData);
				//append the data to the frame
				buffer.setFrameHex(buffer.getFrameHex() + trimBleData);
				//call the 24H analyzer process packet
				parseFrame(commandcontext,bleDeviceInfo);
			}
		}
	}

		/**
	 * If this command set a executor，execute
	 * @param context
	 */
	private void notifyFinished(CommandContext context) {
    	if(context == null){
    		return;
		}
		final Executable finish = context.getNextExecutable();//每个命令完成后做的事
		if (finish != null) {
			// The next step runs on the parser thread, not the caller's.
			workerHandler.post(new Runnable() {
				@Override
				public void run() {
					finish.execute();
				}
			});
		}
}
	private void parseFrame(CommandContext command, BleDeviceInfo.DataCallback dataCallback) {
		int framedatalength = buffer.getFrameHex().length() / 2;//判断数据帧字节长度,判断实际帧数据长度是否相等
		int framedatalengthwithouthead = buffer.getTotalLength();
		// Parsed only when gathered bytes equal the stated length, e.g. 40 hex chars is 20 bytes;
		// a frame that overshoots is never parsed.
		if (framedatalengthwithouthead == framedatalength) {
			Logger.logFrame(this, "微信协议层整包数据取完,完整数据帧为:"+buffer.getFrameHex());
			try {
				WxProtocolFactory.getInstance(cardService).parse(command,buffer.getFrameHex(),dataCallback);//24解析工厂
			} catch (Exception e){
				// Parse errors are printed and not rethrown.
				e.printStackTrace();
			}
		}
	}

}
