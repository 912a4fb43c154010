package com.aldaria.lw.etc.a;

/** BLEDevice设备实体类**/
public class BleDevice {

	/**
	 * Public fields. Only name and address have setters; the rest are assigned directly.
	 */
	public String name;                //名字
	public String address;             //地址
	public int rssi;//蓝牙信号强度
	public String mac;//MAC地址
	public String version;//程序版本
	public String obuSn;  //OBU序列号
	public String batteryLevel;//电池电量
	public String issueState;//发行状态
	
	/**  the name to set
	 * @param name*/
	public void setName(String name) {
		this.name = name;
	}
	/**  the address to set
	 * @param address*/
	public void setAddress(String address) {
		this.address = address;
	}
	@Override
	public String toString() {
		// The labels differ from the field names; for example, rssi prints as bleRssi.
		return "BleDevice [bleRssi=" + rssi + ", bleName=" + name
				+ ", bleAddress=" + address + ", MAC=" + mac + ", version=" + version + ", batlev=" + batteryLevel
				+ ", obusn=" + obuSn + ", issueState="+ issueState + "]";
	}
}
