/*
 * Serializable holder of one switch record's fields. Every field is public and set directly, and
 * the two int fields default to zero.
 */
package com.solnorix.etc.channel.bean;

import java.io.Serializable;

public class ObuSwitchItem implements Serializable {
    public String deviceIdOld; //原工单绑定的设备设备号
    public String id; //记录主键
    public String vanNumber; //车牌
    public String vanPlateColor; //车牌颜色
    public String cardNo; //卡号
    public String channel; //通道号
    public String cancelOrderId; //换OBU订单id
    public int type;
    public String  centerVerifyPhone;
    public String  centerVerifyOrderId;

    public int proxyReplaceType;
}
