/*
 * Carries a service result, an int code plus two optional strings, across Android's Parcel
 * boundary. writeToParcel and readFromParcel handle the fields in one fixed order (code,
 * serviceInfo, message), and CREATOR rebuilds instances through the Parcel constructor. A new
 * field must therefore be written and read at the same position in both methods.
 */
package com.lanritor.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ServiceStatus implements Parcelable {
	/**
	 * Starts at -1 here and again in the no-argument constructor; an instance built from a Parcel
	 * takes whatever int was written instead.
	 */
	private int serviceCode = -1;
	private String serviceInfo;
	private String message;
	@Override
	public int describeContents() {
		return 0;
	}

	public ServiceStatus(){
		serviceCode = -1;
		message = null;
	}
	
	public ServiceStatus(Parcel in_parcel) {
		this.readFromParcel(in_parcel);
	}
	
	public void readFromParcel(Parcel in_parcel) {
		serviceCode = in_parcel.readInt();
		serviceInfo = in_parcel.readString();
		message = in_parcel.readString();
	}
	
	@Override
	public void writeToParcel(Parcel out_parcel, int arg1) {
		out_parcel.writeInt(serviceCode);
		out_parcel.writeString(serviceInfo);
		out_parcel.writeString(message);
	}

	public static final Parcelable.Creator<ServiceStatus> CREATOR = new Parcelable.Creator() {
		public ServiceStatus createFromParcel(Parcel source) {
			return new ServiceStatus(source);
		}

		public ServiceStatus[] newArray(int size) {
			return new ServiceStatus[size];
		}
	};

	public int getServiceCode() {
		return serviceCode;
	}

	public void setServiceCode(int serviceCode) {
		this.serviceCode = serviceCode;
	}

	public String getServiceInfo() {
		return serviceInfo;
	}

	public void setServiceInfo(String serviceInfo) {
		this.serviceInfo = serviceInfo;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return "ServiceStatus [serviceCode=" + serviceCode + ", serviceInfo="
				+ serviceInfo + ", message=" + message + "]";
	}
	
}
