/*
 * The recharge trade order returned when one is created. Only some fields have accessors: tradeNo
 * and sourceId can be read but not set through methods, and bizType has no getter or setter, so
 * code outside reaches it only through the public field. Each setter writes its field directly,
 * with no checks.
 */
package com.solnorix.etc.model.entities;

import java.io.Serializable;

/**
 * 创建的充值交易订单
 */
public class TradeOrder implements Serializable {
    public String orderNo;
    public String tradeNo;
    public String amount;
    public String sourceId;
    public String seller;
    public String bizType;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getSourceId() {
        return sourceId;
    }

    public String getSeller() {
        return seller;
    }

    public void setSeller(String seller) {
        this.seller = seller;
    }
}
