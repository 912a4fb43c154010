package com.dalviza.blecardsdk.libaries.card_service.bean;

import com.dalviza.blecardsdk.libaries.protocol_mode.codec.HexEncoder;

import java.io.UnsupportedEncodingException;

/**
 * 卡片信息：0015文件（发卡方标识8、卡类型1、版本1、网络编号2、卡内部编号8、启用日期4、到期日期4、车牌12、用户类型1、车牌颜色2）和余额（分）
 */
public class CardInformation {
    private String cardType;
    private String cardNo;
    private String startDate;
    private String endDate;
    private String plateNumber;
    private String plateColor;
    private int balance;

    public void parse(String hex) {
        cardType = hex.substring(16, 18);
        cardNo = hex.substring(20, 40);
        startDate = hex.substring(40, 48);
        endDate = hex.substring(48, 56);
        try {
            plateNumber = new String(HexEncoder.hexToBytes(hex.substring(56, 80)), "GBK").replace("\u0000", "").trim();
        } catch (UnsupportedEncodingException e) {
            plateNumber = "";
        }
        plateColor = hex.length() >= 86 ? hex.substring(82, 86) : "";
    }

    public String getCardType() {
        return cardType;
    }

    public String getCardNo() {
        return cardNo;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public String getPlateColor() {
        return plateColor;
    }

    public int getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }
}
