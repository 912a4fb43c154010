/*
 * Mutable holder for the card's 0015 data and balance. The fields are filled one by one through
 * setters and are also public, so readers access them directly.
 */
package com.lannovio.android_gvbledevicesdk.manage.bean;

/**
 * 用户卡基本信息（0015 文件与余额）
 */
public class CardInformation {
    public String cardId;
    /**
     * balance and balanceString are set independently, so they match only if the caller keeps them
     * in step.
     */
    public int balance;
    public String balanceString;
    public String cardType;
    public String cardVersion;
    public String provider;
    public int cardStatus;
    public String signedDate;
    public String expiredDate;
    public String vehicleNumber;
    public String userType;
    public String plateColor;
    public String vehicleModel;

    /**
     * Every setter stores its value as given, with no parsing, trimming or range checks.
     */
    public void setCardId(String cardId) { this.cardId = cardId; }
    public void setBalance(int balance) { this.balance = balance; }
    public void setBalanceString(String balanceString) { this.balanceString = balanceString; }
    public void setCardType(String cardType) { this.cardType = cardType; }
    public void setCardVersion(String cardVersion) { this.cardVersion = cardVersion; }
    public void setProvider(String provider) { this.provider = provider; }
    public void setCardStatus(int cardStatus) { this.cardStatus = cardStatus; }
    public void setSignedDate(String signedDate) { this.signedDate = signedDate; }
    public void setExpiredDate(String expiredDate) { this.expiredDate = expiredDate; }
    public void setVehicleNumber(String vehicleNumber) { this.vehicleNumber = vehicleNumber; }
    public void setUserType(String userType) { this.userType = userType; }
    public void setPlateColor(String plateColor) { this.plateColor = plateColor; }
    public void setVehicleModel(String vehicleModel) { this.vehicleModel = vehicleModel; }
}
