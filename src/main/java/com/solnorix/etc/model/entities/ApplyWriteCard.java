/*
 * Request body for applying to write a card; ApplyWriteModel copies each field into its request
 * map.
 */
package com.solnorix.etc.model.entities;

import java.io.Serializable;

/**
 * 申请写卡（圈存）的请求内容
 */
public class ApplyWriteCard implements Serializable {
    public String orderNo;
    public String cardNo;
    public long applyTime;
    public String payType;
    public String payAccount;
    public String tradeBill;
    /** 写卡前卡内余额（元） */
    public String blance;

    /**
     * There are setters for every field except blance, which callers assign directly.
     */
    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public void setApplyTime(long applyTime) {
        this.applyTime = applyTime;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public void setPayAccount(String payAccount) {
        this.payAccount = payAccount;
    }

    public void setTradeBill(String tradeBill) {
        this.tradeBill = tradeBill;
    }
}
