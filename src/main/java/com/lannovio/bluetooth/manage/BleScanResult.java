/*
 * Collects BLE scan hits into a per-address list and filters them by device-name prefixes held in
 * one static list shared by all instances. addDevice records or refreshes each device, and
 * findScanDevice decides which names count. getJYJLDeviceList copies the matching entries into a
 * caller's list, ordered from strongest to weakest RSSI. setScanDevice narrows matching to a
 * single prefix by replacing the first entry and setting the flag to bit 0.
 */
package com.lannovio.bluetooth.manage;

import android.bluetooth.BluetoothDevice;

import com.lanritor.bean.Device;

import java.util.ArrayList;
import java.util.List;

public class BleScanResult {
	/**
	 * Shared by every instance: each constructor call and addBleName append to it, and
	 * setScanDevice overwrites index 0.
	 */
	private static final List<String> scanDeviceName = new ArrayList<String>();
	int scanDeviceFlag = 0;

	public BleScanResult() {
		scanDeviceName.add("LANNOVIO");
		scanDeviceName.add("JY");
		scanDeviceName.add("GV_Q1");
		scanDeviceName.add("GANX-100/01");
		scanDeviceName.add("GV__BT_WX");
		scanDeviceName.add("SD_BT_WX");
		scanDeviceName.add("GV_BT_BOX");
		scanDeviceName.add("GV_BT_WX");
		scanDeviceName.add("JY000001");
		scanDeviceName.add("GV_HCB_Q1");
		scanDeviceName.add("GS");
		scanDeviceName.add("LJ");	
		scanDeviceFlag = 0xFF;
	}
	public void setScanDevice(String devicename) {
		scanDeviceName.set(0, devicename);
		scanDeviceFlag = 0x1;
	}
	// Bit i of scanDeviceFlag enables prefix matching against scanDeviceName[i]; 0 accepts any name; 0xFF matches every listed name.
	private boolean findScanDevice(String devicename)
	{
		if (devicename != null && devicename != "") {
			if (scanDeviceFlag == 0) {
				return true;
			}
			
			for (int i = 0; i < scanDeviceName.size(); i++) {
				// After masking only bits 0 to 7 exist, so entries at index 8 or higher match only
				// while the flag is 0xFF.
				int flag = (1 << i) & 0xFF;
				if (scanDeviceFlag == 0xFF || (flag != 0 && (scanDeviceFlag & flag) == flag)) {
					// Prefix test: a name shorter than the entry never matches; e.g. "GV_BT_WX01"
					// matches the entry "GV_BT_WX".
					if (devicename.length() >= scanDeviceName.get(i).length()) {
						String name = devicename.substring(0, scanDeviceName.get(i).length());
						if (scanDeviceName.get(i).equals(name)) {
							return true;
						}
					}
				}				
			}
		}
		return false;
	}

	/**
	 * Holds one entry per Bluetooth address, filled by addDevice and emptied only by clear.
	 */
	List<Device> deviceList = new ArrayList<Device>();

	public void clear() {
		deviceList.clear();
	}
	
	private int getCount() {
		return deviceList.size();
	}

	private Device getItem(int position) {
		if(position >= deviceList.size()) return null;
		return deviceList.get(position);
	}
	
	public List<Device> getAllDeviceList() {
		return deviceList;
	}
	public boolean isJYJLDevice(BluetoothDevice device) {
		if(device != null) {
			boolean find = false;
			find = findScanDevice(device.getName());
			if(find){
				return true;
			}
		}
		return false;
	}
	public boolean getJYJLDeviceList(List<Device> jyjlDeviceList)
	{
		if (jyjlDeviceList == null) {
			return false;
		}
		int count = getCount(); 
		if(count == 0) return false;		
		// A single matching device is copied without any RSSI ranking.
		if(count == 1) {
			Device item0 = getItem(0);	
			if(findScanDevice(item0.getDeviceName())){
				Device jyjlDevice = new Device();	
				
				jyjlDevice.setDeviceName(item0.getDeviceName());
				jyjlDevice.setAddress(item0.getAddress());
				jyjlDevice.setRssi(item0.getRssi());
				// The caller's list is appended to and never cleared here.
				jyjlDeviceList.add(jyjlDevice);
				
				MyUtil.writeLog("getJYJLDeviceList0: num = " + jyjlDeviceList.size());
				return true;
			}
			return false;				
		}
		int i = 0;
		int j = 0;
		byte rssiMax;
		// RSSI values are truncated to a signed byte, so 0x80 (-128) works as the used or rejected
		// marker and must stay below any real reading.
		byte arrayRssi[] = new byte[count];
		int index = 0;
		i = 0;
		// Non-matching devices get the lowest RSSI (0x80) so they are skipped below.
		for(Device devicer2 : deviceList) {
			if(devicer2.getDeviceName() == null){				
				arrayRssi[index] = (byte)0x80;
			}else if(findScanDevice(devicer2.getDeviceName())){
				arrayRssi[index] = (byte)devicer2.getRssi();
				i = 1;
			}else {
				arrayRssi[index] = (byte)0x80;
			}
			index++;
		}
		if(i == 0)
		{
			return false;
		}
		
		// Repeatedly pick the strongest remaining RSSI to build a list sorted by signal strength.
		for(i = 0; i < count; i++)
		{
			rssiMax = arrayRssi[i];
			index = i;
			for(j = 0; j < count; j++)
			{
				if(arrayRssi[j] > rssiMax)
				{
					rssiMax = arrayRssi[j];
					index = j;
				}
			}			
			// Marks the pick as used before the break check, so once the largest remaining value
			// is -128 every matching device has been taken; e.g. RSSIs -60, -80 and a non-match
			// give [-60,-80,-128], and the passes pick index 0, then 1, then stop.
			arrayRssi[index] = (byte)0x80;
			if(rssiMax == (byte)0x80) break;
			{
				Device item = getItem(index);			
				Device listDevice = new Device();
				
				listDevice.setDeviceName(item.getDeviceName());
				listDevice.setAddress(item.getAddress());
				listDevice.setRssi(item.getRssi());
				jyjlDeviceList.add(listDevice);
			}
		}	
		MyUtil.writeLog("getJYJLDeviceList1: num = " + jyjlDeviceList.size());
		return true;
	}

	public void addDevice(BluetoothDevice device, int rssi) {
		int i = 0;
		// Devices are matched by address, and a known one only has its RSSI refreshed while its
		// stored name is kept.
		for (Device devicer : deviceList) {
			if (devicer.getAddress().equals(device.getAddress())) {
				i = 1;
				devicer.setRssi(rssi);
				break;
			}
		}
		if (i == 0) {
			Device listDevice = new Device();
			// Unnamed devices are never added, but an existing entry with the same address is
			// still updated by the loop above.
			if(device.getName() == null) return;
			listDevice.setDeviceName(device.getName());
			listDevice.setAddress(device.getAddress());
			listDevice.setRssi(rssi);
			deviceList.add(listDevice);
		}
	}
	
	/**
	 * The new prefix applies to every instance, but at index 8 or higher it matches only while the
	 * flag is 0xFF.
	 */
	public static void addBleName(String deviceName) {
	    scanDeviceName.add(deviceName);
	}
}
