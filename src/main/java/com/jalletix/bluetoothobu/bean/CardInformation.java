/*
 * Carries card and vehicle details as a serializable value object whose eleven fields are public,
 * so callers can read and assign them either directly or through the getters and setters, which
 * only copy the value. Ten fields are text and Balance is an int, and no method checks or converts
 * any of them.
 */
package com.jalletix.bluetoothobu.bean;

import java.io.Serializable;

public class CardInformation implements Serializable {

    /**
     * Field names start with a capital letter while the accessor parameters are lower case, so
     * each setter assigns through this to the capitalized field.
     */
    public String CardId;
    public String CardType;
    public String CardVersion;
    public String Provider;
    public String SignedDate;
    public String ExpiredDate;
    public String VehicleNumber;
    public String UserType;
    public String PlateColor;
    public String VehicleMode;
    /**
     * An int that defaults to 0 when never set; setBalance accepts any int, negative values
     * included.
     */
    public int Balance;

    @Override
    public String toString() {
        // Dates stay as the raw strings stored by callers, and unset text fields print as null.
        return "CardInformation [CardId=" + CardId + ", CardType=" + CardType + ", CardVersion=" + CardVersion + ", Provider=" + Provider
            + ", SignedDate=" + SignedDate + ", ExpiredDate=" + ExpiredDate + ", VehicleNumber=" + VehicleNumber + ", UserType=" + UserType
            + ", PlateColor=" + PlateColor + ", VehicleMode=" + VehicleMode + ", Balance=" + Balance + "]";
    }

    public String getCardId() {
        return this.CardId;
    }

    public void setCardId(String cardId) {
        this.CardId = cardId;
    }

    public String getCardType() {
        return this.CardType;
    }

    public void setCardType(String cardType) {
        this.CardType = cardType;
    }

    public String getCardVersion() {
        return this.CardVersion;
    }

    public void setCardVersion(String cardVersion) {
        this.CardVersion = cardVersion;
    }

    public String getProvider() {
        return this.Provider;
    }

    public void setProvider(String provider) {
        this.Provider = provider;
    }

    public String getSignedDate() {
        return this.SignedDate;
    }

    public void setSignedDate(String signedDate) {
        this.SignedDate = signedDate;
    }

    public String getExpiredDate() {
        return this.ExpiredDate;
    }

    public void setExpiredDate(String expiredDate) {
        this.ExpiredDate = expiredDate;
    }

    public String getVehicleNumber() {
        return this.VehicleNumber;
    }

    public void setVehicleNumber(String vehicleNumber) {
        this.VehicleNumber = vehicleNumber;
    }

    public String getUserType() {
        return this.UserType;
    }

    public void setUserType(String userType) {
        this.UserType = userType;
    }

    public String getPlateColor() {
        return this.PlateColor;
    }

    public void setPlateColor(String plateColor) {
        this.PlateColor = plateColor;
    }

    public String getVehicleMode() {
        return this.VehicleMode;
    }

    public void setVehicleMode(String vehicleMode) {
        this.VehicleMode = vehicleMode;
    }

    public int getBalance() {
        return this.Balance;
    }

    public void setBalance(int balance) {
        this.Balance = balance;
    }
}
