/*
 * Carries one pending card refund write as public fields; the amount is text and the add time is a
 * long.
 */
package com.solnorix.etc.module.writeup.bean;

import java.io.Serializable;

/**
 * 待圈存（退款写卡）记录；realAmount 为元，addTime 为毫秒
 */
public class ReFundBean implements Serializable {
    public long id;
    public String orderId;
    public String orderNo;
    public String cardNo;
    public String vanNum;
    public String realAmount;
    public long addTime;
}
