/*
 * Nine fixed-size fields, numbered 0 to 8 in the comments, 38 bytes in all; plate takes twelve
 * bytes.
 */
package com.aldaria.etcble.c;

public class Request {
	//0 
	public byte[] kind = new byte[2];
	
	//1
	public byte[] serial = new byte[4];
	
	//2
	public byte[] flags = new byte[2];
	
	//3
	public byte[] count = new byte[2];
	
	//4
	public byte[] body = new byte[8];
	
	//5
	public byte[] plate = new byte[12];
	
	//6
	public byte[] status = new byte[2];
	
	//7
	public byte[] time = new byte[4];
	
	//8
	public byte[] tail= new byte[2];
}
