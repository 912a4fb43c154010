/*
 * Groups five text values about a card owner into a serializable object with plain getters and
 * setters; the fields are private, so the accessors are the only way to reach them, and none of
 * them checks or converts what it stores.
 */
package com.jalletix.bluetoothobu.bean;

import java.io.Serializable;

public class CardOwner implements Serializable {

    private String ownerId;
    private String staffId;
    private String ownerName;
    private String ownerLicenseNumber;
    private String ownerLicenseType;

    @Override
    public String toString() {
        // Every field is printed as stored, so any unset one appears as null.
        return "CardOwner [ownerId=" + ownerId + ", staffId=" + staffId + ", ownerName=" + ownerName + ", ownerLicenseNumber=" + ownerLicenseNumber
            + ", ownerLicenseType=" + ownerLicenseType + "]";
    }

    public String getOwnerId() {
        return this.ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getStaffId() {
        return this.staffId;
    }

    public void setStaffId(String staffId) {
        this.staffId = staffId;
    }

    public String getOwnerName() {
        return this.ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getOwnerLicenseNumber() {
        return this.ownerLicenseNumber;
    }

    public void setOwnerLicenseNumber(String ownerLicenseNumber) {
        this.ownerLicenseNumber = ownerLicenseNumber;
    }

    public String getOwnerLicenseType() {
        return this.ownerLicenseType;
    }

    public void setOwnerLicenseType(String ownerLicenseType) {
        this.ownerLicenseType = ownerLicenseType;
    }
}
