/*
 * A plain holder for a service status code and message, with setters and a toString for logging.
 * The fields are also public, so callers can read or assign them directly.
 */
package com.aldaria.lw.etc.a;

/**
    * 服务状态类
 */
public class ServiceStatus {
	/**服务状态码*/
	public int serviceCode;
	/**服务信息*/
	public String serviceInfo;
	
	
	/**设置serviceCode
	 * @param serviceCode the serviceCode to set*/
	public void setServiceCode(int serviceCode) {
		this.serviceCode = serviceCode;
	}
	/**设置serviceInfo
	 * @param serviceInfo the serviceInfo to set*/
	public void setServiceInfo(String serviceInfo) {
		this.serviceInfo = serviceInfo;
	}
	@Override
	public String toString() {
		// The labels ServiceCode and ServiceInfo differ in case from the field names.
		return "ServiceStatus [ServiceCode=" + serviceCode
					+ ", ServiceInfo=" + serviceInfo + "]";
	}
}
