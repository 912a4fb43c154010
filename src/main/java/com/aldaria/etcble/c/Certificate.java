/*
 * Seven fixed-size byte fields totalling 30 bytes, zero-filled on construction; name is ten bytes
 * and carries no label.
 */
package com.aldaria.etcble.c;

public class Certificate {
	public byte[] version = new byte[2];	//证书版本号
	public byte[] name = new byte[10];
	public byte[] issuer = new byte[4];	//颁发者IDs
	public byte[] start = new byte[4];	//开始日期
	public byte[] end = new byte[4];		//结束日期
	public byte[] serial = new byte[4];	//证书序列号
	public byte[] flag = new byte[2];		//帧标识
}
