/*
 * Bound-card detail record whose plate-colour and vehicle-type getters turn raw codes into display
 * names.
 */
package com.solnorix.etc.model.entities;

import com.solnorix.etc.module.opencard.utiltool.CarTypeEnum;
import com.solnorix.etc.module.opencard.utiltool.PlateColorEnum;

import java.io.Serializable;

/**
 * 绑定卡详情
 */
public class BindCardDetailInfo implements Serializable {
    public String cardFaceNubmer;
    public String cardUserName;
    public String phone;
    public String credentialNo;
    /** 1 单位卡 */
    public String type;
    public String company;
    public String companyPhone;
    /** 开卡时间，毫秒字符串 */
    public String addTime;
    public String userName;
    public String vanPlateColor;
    public String motorType;
    public String brand;
    public String load;

    public String getVanPlateColor() {
        // Returns the name PlateColorEnum maps the raw code to, not the raw field value.
        return PlateColorEnum.getNameByParam(vanPlateColor);
    }

    public String getMotorType() {
        // Looked up in CarTypeEnum the same way; the raw code stays in motorType.
        return CarTypeEnum.getNameByParam(motorType);
    }
}
