/*
 * Nine fixed-size frame fields, 48 bytes in all, each a zero-filled array; plate holds ten bytes
 * and carries no label.
 */
package com.aldaria.etcble.c;

public class Frame {
	
	public byte[] id = new byte[8];			// 帧的ID

	public byte[] version = new byte[2];	//版本

	public byte[] plate = new byte[10];

	public byte[] time = new byte[4];		//时间

	public byte[] serial = new byte[4];	//帧序列号

	public byte[] reserved = new byte[12];	//保留

	public byte[] flag = new byte[2];		//帧标识

	public byte[] checksum = new byte[4];	//帧校验	

	public byte[] tail = new byte[2];		//帧尾
}
