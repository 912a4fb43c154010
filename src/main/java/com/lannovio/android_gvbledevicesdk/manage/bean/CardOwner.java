/*
 * Splits a hex string of the 0016 file into per-field hex substrings without decoding them to
 * text, and can log the result.
 */
package com.lannovio.android_gvbledevicesdk.manage.bean;

/**
 * 持卡人信息（0016 文件）：身份标识 1、职工标识 1、姓名 20、证件号 32、证件类型 1
 */
public class CardOwner {
    public String ownerId;
    public String staffId;
    public String ownerName;
    public String ownerLicenseNumber;
    public String ownerLicenseType;

    public void parseFromString(String data) {
        // Shorter input leaves all fields as they were. The fields hold hex digits, so ownerName
        // is 40 hex characters for the 20-byte name.
        if (data == null || data.length() < 110) {
            return;
        }
        ownerId = data.substring(0, 2);
        staffId = data.substring(2, 4);
        ownerName = data.substring(4, 44);
        ownerLicenseNumber = data.substring(44, 108);
        ownerLicenseType = data.substring(108, 110);
    }

    public void printData() {
        android.util.Log.d("CardOwner", "ownerId=" + ownerId + ", staffId=" + staffId + ", ownerName=" + ownerName
                + ", ownerLicenseNumber=" + ownerLicenseNumber + ", ownerLicenseType=" + ownerLicenseType);
    }
}
