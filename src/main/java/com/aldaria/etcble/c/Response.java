/*
 * Random, signature, return code, MAC and extension fields: 44 bytes, zero-filled.
 */
package com.aldaria.etcble.c;

public class Response {
    public byte[] random = new byte[16];		//设备随机数
    public byte[] signature = new byte[16]; 	//签名数据
    public byte[] code  = new byte[2];		//交互返回码
    public byte[] mac = new byte[6];			//MAC地址
    public byte[] extra = new byte[4];			//扩展字段
}
