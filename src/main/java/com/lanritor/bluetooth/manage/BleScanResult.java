package com.lanritor.bluetooth.manage;

import android.bluetooth.BluetoothDevice;

import com.lanritor.bean.Device;

import java.util.ArrayList;
import java.util.List;

/**
 * Scanned devices, matched by address.
 */
public class BleScanResult {
	List<Device> deviceList;

	public BleScanResult() {
		deviceList = new ArrayList<Device>();
	}

	public void clear() {
		deviceList.clear();
	}

	public int getCount() {
		return deviceList.size();
	}

	/**
	 * Negative positions are not checked.
	 */
	public Device getItem(int position) {
		if (position >= deviceList.size())
			return null;
		return deviceList.get(position);
	}

	/**
	 * Returns the live list, so changes made through it show up here.
	 */
	public List<Device> getAllDeviceList() {
		return deviceList;
	}

	// Adds a scanned device, or updates its rssi if it is already in the list.
	public void addDevice(BluetoothDevice device, int rssi) {
		// A listed device gets its rssi updated whatever its name. A new device is added only if
		// its name equals the fixed name below, so null and other names are skipped.
		boolean deviceFound = false;
		// Begin to search for the device you want to match
		for (Device listDev : deviceList) {
			if (listDev.getAddress().equals(device.getAddress())) {
				listDev.setRssi(rssi);
				deviceFound = true;
				break;
			}
		}

		if (!deviceFound) {
			Device item = new Device();
			if (device.getName() == null) {
				return;
			}
			if (("Artc_Wechat").equals(device.getName())){
				item.setDeviceName(device.getName());
				item.setAddress(device.getAddress());
				item.setRssi(rssi);
				deviceList.add(item);
				}
		}
	}
}
