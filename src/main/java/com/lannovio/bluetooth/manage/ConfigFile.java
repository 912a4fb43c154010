/*
 * Holds the bonded device's name, MAC address and bond flag in static fields, with the area code
 * kept in BleApi.mAreaFlag, and persists all four as a text file of bracketed values. The getters
 * reload the file through getBondDevice before answering. The setters update the fields and
 * rewrite the whole file. findBondDevice checks scan results against the in-memory values, and the
 * class also offers serial-number helpers and whole-file read and write routines.
 */
package com.lannovio.bluetooth.manage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ConfigFile {
	
	
	private static String address = "84:DD:20:EB:B3:CF";
	private static String deviceSn = "4402154110000001";
	private static String deviceName = "GV__BT_WX"; 
	
	/**
	 * When true, findBondDevice also requires the MAC to match; when false, the name alone is
	 * enough.
	 */
	private static boolean bBonded;
	private static String configFile = "/mnt/sdcard/btcfg.txt";	
	
	public static boolean judgeDeviceSn(String _deviceSn)
	{
		// Valid only with exactly 16 ASCII digits and a last six digits that are not all zero.
		if (_deviceSn.length() != 16) {
			return false;
		}
		int i;
		char temp;
		for(i = 0; i < 16; i++)
		{
			temp = _deviceSn.charAt(i);
			if(temp < '0' || temp > '9')
			{
				return false;
			}
		}		
		int num = Integer.valueOf(_deviceSn.substring(10));
		if (num == 0) {
			return false;
		}
		return true;
	}
	
	public static String getDeviceSn(String _deviceSn)
	{
		if (_deviceSn.length() != 16) {
			return null;
		}
		int i;
	    char temp;
		for(i = 0; i < 16; i++)
		{
			temp = _deviceSn.charAt(i);
			if(temp < '0' || temp > '9')
			{
				return null;
			}
		}		
		// Increments the last six digits and pads them with the original leading digits; e.g.
		// "1234567890000009" gives 9+1=10, and the first 14 characters plus "10" yield
		// "1234567890000010".
		String sn = _deviceSn.substring(10);
		int num = Integer.valueOf(sn) + 1;
		String str = String.valueOf(num);
		String num2 = _deviceSn.substring(0, 16 - str.length()) + str;
		return num2;
	}
	
	public static byte[] getMacAddr() {
		// Assumes the 17-character colon-separated form and drops the colons, passing 12 hex
		// digits to MyUtil.hexToBin.
		String temp = ConfigFile.address.substring(0,2) + ConfigFile.address.substring(3,5) + ConfigFile.address.substring(6,8) 
				+ ConfigFile.address.substring(9,11) + ConfigFile.address.substring(12,14) + ConfigFile.address.substring(15);
		
		return MyUtil.hexToBin(temp);
	}
	
	public static void writeFile(String filename, String writestr) {
		// Overwrites the whole file; failures are only printed, and the caller gets no signal.
		byte[] bytes = writestr.getBytes();
		try {
			FileOutputStream outputStream = new FileOutputStream(filename);
			outputStream.write(bytes);
			outputStream.flush();
			outputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static byte[] readBinFile(String filename) {
		File file = new File(filename);
		if (!file.exists()) {	
		    return null;
		}
		byte[] buffer = null;
		try {	    
			FileInputStream inStream = new FileInputStream(filename);
		    try {
				// The buffer is sized by available() and filled by a single read; the method
				// returns null when the file is missing or cannot be opened.
				buffer = new byte[inStream.available()];
				inStream.read(buffer);
				inStream.close();

			} catch (IOException e) {
				e.printStackTrace();
			}    
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		return buffer;
	}
	
	public static String readFile(String filename) {
		File file = new File(filename);
		if (!file.exists()) {	
		    return null;
		}
		String str = null;
		try {	    
			FileInputStream inStream = new FileInputStream(filename);
		    try {
				byte[] buffer = new byte[inStream.available()];
				inStream.read(buffer);
				inStream.close();
				// Decoded as UTF-8 so the non-ASCII area labels compare equal in getBondDevice.
				str = new String(buffer, "UTF-8");

			} catch (IOException e) {
				e.printStackTrace();
			}    
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		return str;
	}
	
	// Returns the next "[...]" value starting at pos[0] and advances pos[0] past the closing bracket.
	private static String getConfig(String str, int[] pos) {
		int length = str.length() - pos[0];
		if (length <= 0) {
			return null;
		}
		char value[] = new char[length];
		boolean get = false;
		int count = 0;
		int i;
		char c0 = ' ';
		// A '[' restarts collection, so only text after the last '[' before the first ']' is kept;
		// e.g. "Device:[A]" read from pos 0 returns "A" and sets pos[0] to 10.
		for(i = pos[0]; i < str.length(); i++) {
			c0 = str.charAt(i);
			if (c0 == '[') {
				get = true;
				count = 0;
				
			} else if (c0 == ']') {
				break;
			}
			if (get == true) {
				if (c0 != '[') {
					value[count] = c0;
					count++;
				}
			}
		}
		// Empty brackets or a missing '[' return null and leave pos[0] unchanged, which ends
		// parsing in getBondDevice.
		if (count <= 0) {
			return null;
		}
		pos[0] = i + 1;	
		return new String(value, 0, count);
	}
	
	private static void getBondDevice() {
		String str;
		String config;
		int[] pos = new int[1];
		str = readFile(configFile);
		if (str == null) {
			// A missing file is created with default values, which also overwrites the in-memory
			// fields.
			setBondDevice("LANNOVIO", "84:DD:20:EB:B3:CF", false, 0);
			return;
		}
		pos[0] = 0;
		// Reset before parsing, so a file that ends early leaves the bond flag false and the area
		// 0, while name and address keep whatever was parsed or held before.
		bBonded = false;
		BleApi.mAreaFlag = 0;
		
		// Values are read by position as name, MAC, bond flag and area; the text outside the
		// brackets is ignored.
		if ((config = getConfig(str, pos)) == null) return;
		deviceName = config;
		
		if ((config = getConfig(str, pos)) == null) return;
		address = config;
		if ((config = getConfig(str, pos)) == null) return;
		if (config.equals("Y")) {
			bBonded = true;
		}
		if ((config = getConfig(str, pos)) == null) return;
		if (config.equals("通用")) {
			BleApi.mAreaFlag = 0;
		} else if (config.equals("贵州")) {
			BleApi.mAreaFlag = 1;
		} else if (config.equals("广东")) {
			BleApi.mAreaFlag = 2;
		} else if (config.equals("江西")) {
			BleApi.mAreaFlag = 4;
		} else {
			// Any other label, including the fallback label setBondDevice writes, reads back as 3.
			BleApi.mAreaFlag = 3;
		}
	}
	
	public static void setBondDevice(String name, String mac, boolean bondFlag, int area) {		
		// A null name changes nothing and writes nothing; mac is not checked in this overload.
		if (name == null) return;
		deviceName = name;
		address = mac;
		bBonded = bondFlag;
		BleApi.mAreaFlag = (byte)area;

		StringBuffer str = new StringBuffer();	
		
		str.append("Device:[" + name + "]\r\n");
		str.append("MAC:[" + mac + "]\r\n");
		
		if (bondFlag) {
			str.append("BOND:[Y]\r\n");
		} else {
			str.append("BOND:[N]\r\n");
		}
		
		// Only codes 0, 1, 2 and 4 have their own labels; every other code gets the fallback label
		// and so reads back as 3.
		if(area == 0) {
			str.append("Area:[通用]\r\n");
		} else if (area == 1) {
			str.append("Area:[贵州]\r\n");
		} else if (area == 2) {
			str.append("Area:[广东]\r\n");
		} else if (area == 4) {
			str.append("Area:[江西]\r\n");
		} else {
			str.append("Area:[测试]\r\n");
		}
		writeFile(configFile, str.toString());
	}

	/**
	 * Keeps the current in-memory bond flag and area, so call a getter first if those may not
	 * match the file.
	 */
	public static void setBondDevice(String name, String mac) {	
		if (name == null) return;
		if (mac == null) return;
		deviceName = name;
		address = mac;

		StringBuffer str = new StringBuffer();
		
		str.append("Device:[" + name + "]\r\n");
		str.append("MAC:[" + mac + "]\r\n");
		
		if (bBonded) {
			str.append("BOND:[Y]\r\n");
		} else {
			str.append("BOND:[N]\r\n");
		}
		
		if(BleApi.mAreaFlag == 0) {
			str.append("Area:[通用]\r\n");
		} else if (BleApi.mAreaFlag == 1) {
			str.append("Area:[贵州]\r\n");
		} else if (BleApi.mAreaFlag == 2) {
			str.append("Area:[广东]\r\n");
		} else if (BleApi.mAreaFlag == 4) {
			str.append("Area:[江西]\r\n");
		} else {
			str.append("Area:[测试]\r\n");
		}

		writeFile(configFile, str.toString());
	}
	
	public static boolean findBondDevice(String name, String mac) {
		// The name comparison ignores case, and a null name never matches.
		if ((bBonded == false) && (deviceName.equalsIgnoreCase(name))) {
			return true;
		} else if ((bBonded) && (deviceName.equalsIgnoreCase(name))
				&& (address.equalsIgnoreCase(mac))) {
			return true;
		}
		return false;
	}

	
	public static void setBondDeviceArea(int area) {
		// Reloads the file first so the rewrite keeps the stored name, MAC and bond flag.
		getBondDevice();
		BleApi.mAreaFlag = (byte)area;
		setBondDevice(deviceName, address, bBonded, area);
	}
	
	/**
	 * bdinfo needs at least two slots; it receives the name and MAC, and the bond flag is
	 * returned.
	 */
	public static boolean getBondDeviceInfo(String[] bdinfo ) {
		getBondDevice();
		bdinfo[0] = deviceName;
		bdinfo[1] = address;
		
		return bBonded;
	}
	
	public static int getBondDeviceArea() {
		getBondDevice();
		return BleApi.mAreaFlag;
	}

	public static boolean findBondDevice(String mac) {
		// Compares only against the in-memory MAC and does not reload the file.
		if (address.equalsIgnoreCase(mac)) {
			return true;
		}
		return false;
	}

}
