/*
 * Checks and advances 16-digit device serial numbers whose last six digits serve as a counter,
 * turns a fixed colon-separated address into bytes, and matches scanned devices against a fixed
 * name and address.
 */
package com.lanritor.utils;

import com.lanritor.main.LogUtils;

public class DataUtils {
	private static boolean bBonded = false;
	private static String deviceName = "ARTC_WECHAT";
	private static String address = "88:4A:EA:1A:34:8E";  
	
	public static boolean isDeviceSn(String sn) {
		if (sn.length() != 16)
			return false;
		for (int i = 0; i < 16; i++) {
			char ch = sn.charAt(i);
			if (ch < '0' || ch > '9') {
				LogUtils.i("judgeDeviceSn: ch = " + ch);
				return false;
			}
		}
		// A serial whose six-digit tail is zero is rejected.
		String tmpS = sn.substring(10);
		int  tmpI = Integer.valueOf(tmpS);
		LogUtils.i("judgeDeviceSn: num = " + tmpI);
		if (tmpI == 0) {
			return false;
		}
		return true;
	}
	
	public static String getDeviceSn(String oldSn) {
		String newSn = "";
		int     nLen = 16;
		if (oldSn.length() == 16) {
			for (int i = 0; i < 16; i++) {
				char ch = oldSn.charAt(i);
				if(ch >= '0' && ch <= '9') ;
				else return null;
			}
		} else {
			return null;
		}
		// Increments the six-digit tail in place, so 1234567890000099 becomes 1234567890000100,
		// and 1234567890999999 carries into the tenth digit as 1234567891000000.
		String tmpS = oldSn.substring(10);
		int  tmpI = Integer.valueOf(tmpS);
		LogUtils.i("OldSn = " + oldSn);
		tmpI++;
		tmpS = String.valueOf(tmpI);
		nLen -= tmpS.length();
		newSn = oldSn.substring(0, nLen) + tmpS;
		LogUtils.i("newSn = " + newSn);
		return newSn;
	}

	public static byte[] getMacAddr() {
		String tmp = "";

		LogUtils.i("getMacAddr0 = " + address);
		// Fixed offsets drop the five colons of an AA:BB:CC:DD:EE:FF form, leaving twelve hex
		// digits for Tools.hexToBin.
		tmp = address.substring(0, 2);
		tmp += address.substring(3, 5);
		tmp += address.substring(6, 8);
		tmp += address.substring(9, 11);
		tmp += address.substring(12, 14);
		tmp += address.substring(15);

		LogUtils.i("getMacAddr1 = " + tmp);
		return Tools.hexToBin(tmp);
	}
	
	public static boolean findBondDevice(String name, String addr) {
		// Before bonding, the name alone must match; once bonded, the name and the address must
		// both match, ignoring case.
		if (!bBonded && deviceName.equalsIgnoreCase(name)) {
			return true;
		}
		if (!bBonded || 
			!deviceName.equalsIgnoreCase(name) || !address.equalsIgnoreCase(addr)) {
			return false;
		}
		return true;
	}
	
	public static boolean findBondDevice(String addr) {
		if (!address.equalsIgnoreCase(addr)) {
			return false;
		}
		return true;
	}
	

}
