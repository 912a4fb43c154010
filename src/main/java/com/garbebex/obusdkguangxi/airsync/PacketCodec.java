/*
 * Converts airsync frames between protobuf messages and the wire layout: an 8-byte header (flag,
 * version, 2-byte length, 2-byte command, 2-byte sequence number) followed by the serialized
 * message body. encode fills missing header fields on the given Packet itself and returns the
 * frame as an uppercase hex string through Packet.toString. decode splits raw received bytes into
 * the same header fields and parses the body with the protobuf type chosen by the command number.
 * encode yields hex text while decode takes bytes, so callers go through HexUtil.hexToBytes
 * between them.
 */
package com.garbebex.obusdkguangxi.airsync;

import android.util.Log;

import com.google.protobuf.ByteString;
import com.google.protobuf.Message;
import com.google.protobuf.InvalidProtocolBufferException;
import com.garbebex.obusdkguangxi.util.HexUtil;
import com.garbebex.obusdkguangxi.airsync.model.Packet;
import com.garbebex.obusdkguangxi.airsync.protobody.AuthRequestFactory;
import com.garbebex.obusdkguangxi.airsync.protobody.AuthResponseFactory;
import com.garbebex.obusdkguangxi.airsync.protobody.InitRequestFactory;
import com.garbebex.obusdkguangxi.airsync.protobody.InitResponseFactory;
import com.garbebex.obusdkguangxi.airsync.protobody.RecvDataPushFactory;
import com.garbebex.obusdkguangxi.airsync.protobody.SendDataRequestFactory;
import com.garbebex.obusdkguangxi.airsync.protobody.SendDataResponseFactory;

public class PacketCodec {
	
	/**
	 * 将package转换为十六进制字符串形式的报文
	 * @param packet 需要打包的包，其中CMD和MESSAGE必须设置
	 * @return 十六进制字符串形式的报文
	 */
	public static String encode(Packet packet){
		// Command and message are required; a null packet or either null field ends in a
		// NullPointerException before anything is changed.
		if(packet==null || packet.getCmd() == null || packet.getMessage() == null){
			throw null;
		}
		// The body is serialized first because its byte count drives LENGTH below.
		String body = HexUtil.toHex(packet.getMessage().toByteArray());
		// These defaults matter only if a caller set flag or version to null, since the Packet
		// constructor already sets FE and 01.
		if(packet.getFlag() ==null){
			packet.setFlag("FE");
		}
		if(packet.getVersion() == null){
			packet.setVersion("01");
		}
		// Only an unset length is computed; a length already on the packet, for example one copied
		// in by decode, is sent unchanged.
		if(packet.getLength() == null){
			// 长度包括8字节的包头
			int bodyLength = body.length()/2+8;
			// Example: a 10-byte body gives 20 hex chars, 20/2+8 = 18 = 0x12, padded below to
			// "0012".
			String strLength = Integer.toHexString(bodyLength).toUpperCase();
			
			while(strLength.length() < 4){
				strLength = "0" + strLength;
			}
			packet.setLength(strLength);
		}

		return packet.toString();
	}

	/**
	 * 将byte[]报文转换为Packet对象
	 * 
	 * @param data 需要解包的数据包
	 * @return 解析得到的Packet，数据不足8字节时返回null
	 */
	public static Packet decode(byte[] data) {
		if(data == null){
			throw null;
		}
		// Fewer than 8 bytes cannot hold the header, so null is returned instead of an exception.
		if (data.length < 8) {
			Log.e("WXProtoUtil", "the data to unpack is too short");
			return null;
		} else {
			String strData = HexUtil.toHex(data);
			Packet packet = new Packet();
			// Offsets count hex characters, two per byte: flag is byte 0, version byte 1, length
			// bytes 2-3, cmd bytes 4-5, seqNo bytes 6-7.
			packet.setFlag(strData.substring(0, 2));
			packet.setVersion(strData.substring(2, 4));
			packet.setLength(strData.substring(4, 8));
			packet.setCmd(strData.substring(8, 12));
			packet.setSeqNo(Integer.valueOf(strData.substring(12, 16), 16));

			// If cmd cannot be parsed, cmdId stays 0 and the default branch is taken.
			int cmdId = 0 ;
			if(packet.getCmd() != null && packet.getCmd().length()>=1){
				try{
					cmdId = Integer.parseInt(packet.getCmd(), 16);
				}catch (Exception e) {
				}
			}
			Message msgGMessage = null;
			// Case values are the decimal forms of the CommandIds hex strings, e.g. 10001 is
			// 0x2711; the body is every byte after the header, whatever LENGTH says.
			switch(cmdId){
			case 10001:
				try {
					msgGMessage = AuthRequestFactory.AuthRequest.parseFrom(ByteString.copyFrom(data, 8, data.length - 8));
				} catch (InvalidProtocolBufferException e) {
					// A body that fails to parse is only printed; the message stays null and the
					// packet is still returned with its header.
					e.printStackTrace();
				}
				break;
			case 10002:
				try{
					msgGMessage = SendDataRequestFactory.SendDataRequest.parseFrom(ByteString.copyFrom(data, 8, data.length - 8));
				}catch (InvalidProtocolBufferException e) {
					e.printStackTrace();
				}
				break;
			case 10003:
				try {
					msgGMessage = InitRequestFactory.InitRequest.parseFrom(ByteString.copyFrom(data, 8, data.length - 8));
				} catch (InvalidProtocolBufferException e) {
					e.printStackTrace();
				}
				break;
			case 20001:
				try {
					msgGMessage = AuthResponseFactory.AuthResponse.parseFrom(ByteString.copyFrom(data, 8, data.length - 8));
				} catch (InvalidProtocolBufferException e) {
					e.printStackTrace();
				}
				break;
			case 20002:
				try{
					msgGMessage = SendDataResponseFactory.SendDataResponse.parseFrom(ByteString.copyFrom(data, 8, data.length - 8));
				}catch (InvalidProtocolBufferException e) {
					e.printStackTrace();
				}
				break;
			case 20003:
				try {
					msgGMessage = InitResponseFactory.InitResponse.parseFrom(ByteString.copyFrom(data, 8, data.length - 8));
				} catch (InvalidProtocolBufferException e) {
					e.printStackTrace();
				}
				break;
			case 30001:
				try {
					msgGMessage = RecvDataPushFactory.RecvDataPush.parseFrom(ByteString.copyFrom(data, 8, data.length - 8));
				} catch (InvalidProtocolBufferException e) {
					e.printStackTrace();
				}
				break;
			// Push ACK and NACK bodies are not parsed, so their packets come back without a
			// message.
			case 30002:
				break;
			case 30003:
				break;
			default:
				Log.e("WXProtoUtil", "the cmdId is not invalid");
				break;
				}
			if(msgGMessage != null){
				packet.setMessage(msgGMessage);
			}
			return packet;
		}
	}
}
