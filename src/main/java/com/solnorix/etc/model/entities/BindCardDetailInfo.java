package com.solnorix.etc.model.entities;

import java.io.Serializable;

/**
 * 绑定卡详情
 */
public class BindCardDetailInfo implements Serializable {
    public String cardFaceNubmer;
    public String cardUserName;
    public String userName;
    public String phone;
    public String credentialNo;
    public String type;
    public String company;
    public String companyPhone;
    public String addTime;
    public String brand;
    public String load;
    public String vanPlateColor;
    public String motorType;

    public String getVanPlateColor() {
        return vanPlateColor;
    }

    public String getMotorType() {
        return motorType;
    }
}
