/*
 * Plain public-field holder that BleApi.ReadCpuCard fills from the card's data file and balance
 * reply; only toString has logic.
 */
package com.lanritor.bluetooth.manage;

public class CpuCardInfo {
	//卡号
	public String CardID;
	//卡类型
	public String CardType;
	//卡版本
	public String CardVersion;
	//发卡提供的名称，GBK编码
	public String Provider;
	//发卡日期
	public String SignedDate;
	//过期截止日期
	public String ExpiredDate;
	//车牌号，GBK编码
	public String LicencePlateNumber;
	//用户类型
	public String UserType;
	//车牌颜色
	public String PlateColor;
	//车辆品牌
	public String VehicleModel;
	//余额，Money的字符串形式
	public String Balance;
	//余额
	public int Money;
	//是否为CPU卡
	public boolean CpuCard;
	/**
	 * Leaves out the CpuCard flag, so two instances that differ only there print the same.
	 */
	public String toString() {
		return "CpuCardInfo [CardID=" + CardID + ", CardType=" + CardType + ", CardVersion=" + CardVersion + ", Provider="
				+ Provider + ", SignedDate=" + SignedDate + ", ExpiredDate=" + ExpiredDate
				+ ", LicencePlateNumber=" + LicencePlateNumber
				+ ", UserType=" + UserType + ", PlateColor=" + PlateColor
				+ ", VehicleModel=" + VehicleModel + ", Balance=" + Balance + ", Money=" + Money + "]";
	}
}
