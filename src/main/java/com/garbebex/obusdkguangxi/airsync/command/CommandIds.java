/*
 * Holds the airsync command numbers as uppercase hex strings, so they go straight into the Packet
 * CMD field and match the cmd text that PacketCodec.decode reads back.
 */
package com.garbebex.obusdkguangxi.airsync.command;

/**
 * 所有命令号定义
 * 
 */
public class CommandIds {

	/**
	 * 10001 becomes "2711"; every value here lies between 0x1000 and 0xFFFF, so each string is
	 * exactly the 4 hex digits the 2-byte CMD field needs.
	 */
	public static final String AUTH_REQUEST = Integer.toHexString(10001).toUpperCase();

	public static final String SEND_DATA_REQUEST = Integer.toHexString(10002).toUpperCase();

	public static final String INIT_REQUEST = Integer.toHexString(10003).toUpperCase();

	public static final String AUTH_RESPONSE = Integer.toHexString(20001).toUpperCase();

	public static final String SEND_DATA_RESPONSE = Integer.toHexString(20002).toUpperCase();

	public static final String INIT_RESPONSE = Integer.toHexString(20003).toUpperCase();

	public static final String RECV_DATA_PUSH = Integer.toHexString(30001).toUpperCase();

	public static final String DATA_PUSH_ACK = Integer.toHexString(30002).toUpperCase();

	public static final String DATA_PUSH_NACK = Integer.toHexString(30003).toUpperCase();
	
	public static final String RESERVED_CMD = Integer.toHexString(29999).toUpperCase();
}
