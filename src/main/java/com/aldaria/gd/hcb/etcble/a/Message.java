/*
 * A mutable pair of a number and a text; number starts at 0 and text at null.
 */
package com.aldaria.gd.hcb.etcble.a;

/**
 * 包含编号与文本的数据类型
 */
public class Message {

	/**
	 * Plain mutable holder. The fields are public, so the setters are optional.
	 */
	public int number;
	public String text;


	public void setNumber(int value){
		this.number = value;
	}
	
	public void setText(String value){
		this.text = value;
	}
}
