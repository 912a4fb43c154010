package com.aldaria.etcble.c;

/**
 * The length field is kept apart from payload, which is always 1400 bytes.
 */
public class Packet {
	public byte  flags = 0;     //标记
	public byte  type = 0;      //类型
	public byte  subType= 0;    //子类型
	public int   length = 0;    //长度 
	public byte  payload[] = new byte[1400];     //数据体
}
