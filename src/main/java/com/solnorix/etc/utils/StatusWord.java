/*
 * Holds the two status words returned by an ETC card, clearing sw1 for two specific sw1/sw2 pairs.
 */
package com.solnorix.etc.utils;

public class StatusWord {

	/** 控制返回的双字节数据 */
	private int sw1,sw2;

	/**
	 * 设置ETC卡返回的状态
	 */
	public void setStatus(int sw1, int sw2) {
		this.sw1 = sw1;
		this.sw2 = sw2;
		
		if (sw1 == 0x00010008 && sw2 == 0x00) {
			this.sw1 = 0;
		}
		else if (sw1 == 0x00010009 && sw2 == 0x9000) {
			this.sw1 = 0;
		}
		
	}
}
