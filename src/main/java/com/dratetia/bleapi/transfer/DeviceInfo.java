/*
 * Plain mutable holder for a device's code, token and serial strings, each replaced through its
 * setter.
 */
package com.dratetia.bleapi.transfer;

public class DeviceInfo {
	/**
	 * Fields start as empty strings, so getters return null only after a null is set.
	 */
	private String code = "";
	private String token = "";
	private String serial = "";

	public String getSerial() {
		return serial;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
