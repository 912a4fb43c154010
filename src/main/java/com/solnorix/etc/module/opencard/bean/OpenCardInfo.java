package com.solnorix.etc.module.opencard.bean;

import java.io.Serializable;

/**
 * clone() is Object's shallow copy. Every field is a primitive or an immutable String, so the copy
 * shares no mutable state.
 */
public class OpenCardInfo implements Serializable, Cloneable {

    public String openCardInfoId;
    public long id;
    public String carNo; // 车牌号
    public String carType; // 车型
    public String idCardFPath; // 证件正面照
    public String idCardBPath; // 证件反面
    public String travelFPath; // 行驶证正面照
    public String travelBPath; // 行驶证反面照
    public String userId; // 用户id
    public int type; //// 类型 1，粤通卡;2，车牌背板;3，手持车辆
    public int userType; // 用户类型 0，货主；1，车主；7，会员
    public String remark; // 备注
    /**
     * status is a string, so compare it with "0", "1", "2" or "102", not with ints.
     */
    public String status; // 状态 0，待审核；1，成功；2，失败; 102，老失败状态
    public long addTime; // 创建时间
    public String modifyTime; // 修改时间
    public String brand; // 品牌
    public String carLong; // 车长
    public String load; // 识别装载量
    public String vanNumber; //车牌
    public String vanPlateColor; // 车牌颜色 1，蓝；2，黄， 3，黑
    public String phone; //手机号码
    public String issuerID; // 发行方id
    public String cardVersion;
    public String domainId; // 运营商id
    /**
     * color is 0-based (0 blue, 1 yellow), so the default 1 means yellow. vanPlateColor is a
     * separate string field on a 1-based scale; don't copy one into the other.
     */
    public int color = 1; // 车牌 默认1 0,蓝色;1,黄色;2,黑色;
    public int level = 0;//V2开开卡回传，填0应对07地市
    /**
     * price and ownerType default to the string "0", not null.
     */
    public String price = "0";// 不记名卡售价，V2新版开卡无需回传
    public String cardNetNo; //卡网络编号 V1版本开卡必填，V2新版开卡无需回传
    public String cardName; // 卡名称 V2新版开卡字段 地市记录卡名称，需要开卡成功后，配合开卡成功回调方法回传。
    public String ownerType = "0";// 客户标签,0：公车，1：超级联盟车，2：超级联盟vip，3：国家干线车
    public int motorType = 1;//motor_type  手续标触类型(1身份证 2组织代码 3机构代码 4法人身份证 5法人组织机构代码)
    public String materialIcNo;//material_ic_no  电子卡物料编码
    public String imageDisId;//` image_dis_id  工单id(身份证才用到)
    public String credentialType;//`credential_type` 证件类型(1身份证,2驾驶证, 3行驶证, 4户籍, 5护照, 6军官证, 7港澳通行证,)
    public String credentialNo;//credential_no  证件号码
    public String cardNo;//`card_no` 卡号
    public String axleNum; //车轴个数
    public String wheelNum; // 车轮个数
    public boolean isBatch;
    // 身份证ocr相关
    public String icBackRealUrl;
    public String icFrontRealUrl;
    // 车辆ocr相关
    public String vehicleBackRealUrl;
    public String vehicleFrontRealUrl;
    /**
     * base64 方式 描述信息
     */
    public String reason;
    public String needReplyMsg;
    public String icFrontUrl;
    public String icBackUrl;
    public String vehicleFrontUrl;
    public String vehicleBackUrl;
    /**
     * nation and sex start non-empty. A new instance reads as sex "1" (male) until they are set.
     */
    public String nation = "汉族"; // 民族
    public String nativePlace;
    public String sex = "1";// 性别 1男；2女
    public String address; // 车主地址
    public String engineNo; //发动机号
    public String carMaster;  // 证件有效期
    public String vehicleVanType; //车辆类型
    public String vehicleOwnerName;//车主姓名
    public int cardType; //  证件类型
    public String vehicleLength;
    public String vehicleWidth; //车辆宽度 mm
    public String vehicleHeight; // 车辆高度 mm
    public String vehicleTotalMass; //车辆总质量 kg
    public String vehicleMaintenanceMass; //车辆整备质量 kg
    public String vehicleSeats;//载客人数（包括驾驶员）
    /**
     * contractor and companyPhone default to empty strings, never null unless assigned.
     */
    public String contractor = ""; // 业务员
    public String companyPhone = ""; //业务员手机

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
