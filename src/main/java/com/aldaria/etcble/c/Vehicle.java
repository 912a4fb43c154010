/*
 * Eight fixed-size fields, 38 bytes in total; this plate is 9 bytes, against 10 in Frame and 12 in
 * Request.
 */
package com.aldaria.etcble.c;

public class Vehicle {
	public byte[] head = new byte[2];

	public byte[] type = new byte[2];

	public byte[] length = new byte[2];

	public byte[] time = new byte[4];		//注册时间

	public byte[] plate = new byte[9];	//规范车牌号

	public byte[] color = new byte[3];	//原车辆颜色

	public byte[] vin = new byte[12];	//VIN

	public byte[] reserved = new byte[4];
}
