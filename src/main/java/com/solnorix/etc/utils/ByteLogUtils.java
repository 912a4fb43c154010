/*
 * Converts between hex strings and byte arrays, appends timestamped lines to a log file on
 * external storage, and wraps Thread.sleep. The static enabled flag gates only writeLog. The hex
 * methods keep no state and signal bad input by returning null.
 */
package com.solnorix.etc.utils;

import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ByteLogUtils {

    /** 开启或关闭写日志的日志文件 */
	private static boolean enabled = true;

	/**
	 * 把字符串转换成字节数组
     */
	public static byte[] decodeHex(String str) {
		if (str == null)
			return null;

		// n counts whole character pairs, so "" or "A" gives 0 and null. With an odd length the
		// last character is checked but never stored, e.g. "ABC" yields {0xAB}.
		int n = str.length() / 2;
		if (n == 0)
			return null;
		
		byte[] data = new byte[n];
		byte lastData = 0;
		int m = 0;
		// highBit starts true and is flipped before each character, so characters at even indexes
		// become high nibbles and characters at odd indexes become low nibbles.
		boolean highBit = true;
		for (int i = 0; i < str.length(); i++) {
			highBit = !highBit;
			
			char ch = str.charAt(i);
			// Only 0-9, A-F and a-f pass; any other character rejects the whole string with null.
			if (ch < 0x30 || (ch > 0x30 + 9 && ch < 0x41) || (ch > 0x41 + 5 && ch < 0x61) || (ch > 0x61 + 5)) {
				return null;	
			}
			
			if (ch >= 0x30 && ch <= 0x30 + 9) {
				ch -= 0x30;
			}else if (ch >= 0x61 && ch <= 0x61 + 5) {
				ch -= 0x61;
				ch += 10;
			}else if (ch >= 0x41 && ch <= 0x41 + 5) {
				ch -= 0x41;
				ch += 10;
			}
			
			byte cha = (byte) ch;
			if (highBit == false) {
				// For "1F", '1' sets lastData to 0x10, then 'F' ORs in 0x0F and 0x1F is stored.
				lastData = (byte) (cha << 4);
			}
			else {
				lastData |= cha;
				data[m] = lastData;
				m++;
				lastData = 0;	
			}
		}
		
		return data;
	}

	/**
	 * 把字节数组转换成十六进制的字符串
     */
	public static String encodeHex(byte[] data, int offset, int n) {
		// Produces 2*n uppercase hex characters for n bytes starting at offset.
		byte[] ret = new byte[n * 2];
		byte[] ch = { 0x30, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39, 0x41, 0x42, 0x43, 0x44, 0x45, 0x46 };
		
		String retStr = null;
		if (n <= 0)
			return null;
		
		int m = 0;
		int i;
		for (i = 0; i < n; i++) {
			int val;
			// Negative bytes are shifted into 0..255 so the nibble lookups stay in range, e.g. -1
			// becomes 255 and gives "FF".
			if (data[offset] >= 0) {
				val = data[offset];
			}
			else {
				val = 256 + data[offset];
			}

			ret[m++] = ch[val >> 4];  
			ret[m++] = ch[val & 0xf];
			offset++;
		}

		try {
			// The characters are plain ASCII, so they decode the same under GBK; if that charset
			// is unsupported, null is returned.
			retStr = new String(ret, "GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return retStr;
	}

	/**
	 * 写蓝牙回调日志到TF卡上
     */
	public static int writeLog(String message) {

		// Returns -1 when logging is disabled, otherwise 0 whether or not the write succeeds.
		if (enabled == false)
			return -1;

		Date date = new Date();
		SimpleDateFormat dataFormat1 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");
		String strDate = dataFormat1.format(date);

		try {
			// Passing true opens the file in append mode, so each call adds one line.
			FileWriter logFile= new FileWriter("/mnt/sdcard/ble_log.txt", true);
			logFile.write(strDate + " : " + message + "\r\n");
			logFile.flush();
			logFile.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return 0;
	}

	/**
	 * 延时式睡眠
     */
	public static void sleep(int ms) {
		try {
			// On interruption the stack trace is printed and the method returns early.
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

}
