/*
 * Wraps raw bytes bound for the device in a RecvDataPush protobuf with type EDDT_manufatureSvr and
 * an empty BasePush. It puts that in a Packet with command 7531 (30001) and sequence number 0. It
 * then returns the hex frame from PacketCodec.encode, which computes LENGTH from the serialized
 * push.
 */
package com.garbebex.obusdkguangxi.airsync;

import com.google.protobuf.ByteString;
import com.garbebex.obusdkguangxi.airsync.model.Packet;
import com.garbebex.obusdkguangxi.airsync.command.CommandIds;
import com.garbebex.obusdkguangxi.airsync.protobody.RecvDataPushFactory;

public class PushPacketBuilder {
	
	/**
	 * 构建下发给设备的RecvDataPush数据包，并封装为十六进制字符串形式的报文
	 * @param message  需要push的数据
	 * @return 封装后的报文
	 */
	public static String buildDevicePush(byte[] message){
		RecvDataPushFactory.RecvDataPush.EmDeviceDataType type=RecvDataPushFactory.RecvDataPush.EmDeviceDataType.EDDT_manufatureSvr;
        RecvDataPushFactory.RecvDataPush pushMessage = RecvDataPushFactory.RecvDataPush.newBuilder().setData(ByteString.copyFrom(message)).setType(type)
        		.setBasePush(RecvDataPushFactory.RecvDataPush.BasePush.newBuilder().build()).build();
        Packet packet = new Packet();
        packet.setCmd(CommandIds.RECV_DATA_PUSH);
        packet.setSeqNo(0);
        packet.setMessage(pushMessage);
        return PacketCodec.encode(packet);
	}

}
