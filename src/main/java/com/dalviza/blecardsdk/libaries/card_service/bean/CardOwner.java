package com.dalviza.blecardsdk.libaries.card_service.bean;

import com.dalviza.blecardsdk.libaries.protocol_mode.codec.HexEncoder;

import java.io.UnsupportedEncodingException;

/**
 * 持卡人信息：0016文件（持卡人标识1、职工标识1、姓名20、证件号码32、证件类型1）
 */
public class CardOwner {
    private String ownerId;
    private String staffId;
    private String ownerName;
    private String ownerLicenseNumber;
    private String ownerLicenseType;

    public void parse(String hex) {
        ownerId = hex.substring(0, 2);
        staffId = hex.substring(2, 4);
        try {
            ownerName = new String(HexEncoder.hexToBytes(hex.substring(4, 44)), "GBK").replace("\u0000", "").trim();
        } catch (UnsupportedEncodingException e) {
            ownerName = "";
        }
        ownerLicenseNumber = HexEncoder.hexToAscii(hex.substring(44, 108));
        ownerLicenseType = hex.substring(108, 110);
    }

    public String getOwnerId() {
        return ownerId;
    }

    public String getStaffId() {
        return staffId;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public String getOwnerLicenseNumber() {
        return ownerLicenseNumber;
    }

    public String getOwnerLicenseType() {
        return ownerLicenseType;
    }
}
