package com.solnorix.etc.model.entities;

import java.io.Serializable;

/**
 * 写卡申请
 */
public class ApplyWriteCard implements Serializable {
    public String orderNo;
    public String cardNo;
    public String payType;
    public String payAccount;
    public String tradeBill;
    public String blance;
    public long applyTime;

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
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

    public void setApplyTime(long applyTime) {
        this.applyTime = applyTime;
    }
}
