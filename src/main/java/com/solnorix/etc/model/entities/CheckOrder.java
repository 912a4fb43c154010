/*
 * Check result for a previous order, with the status read against the Status ordinals.
 */
package com.solnorix.etc.model.entities;

import java.io.Serializable;

/**
 * 下单前校验上一笔订单的结果，status 为 {@link Status} 的序号
 */
public class CheckOrder implements Serializable {
    public String orderNo;
    public String sourceId;
    public int status;
    public String bizType;

    public enum Status {
        /**
         * Ordinal order matters: 0 is UN_PAY and 3 is CHARGE_SUCCESS.
         */
        UN_PAY, PAYED, APPLY_WRITE_CARD, CHARGE_SUCCESS
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getSourceId() {
        return sourceId;
    }

    public int getStatus() {
        return status;
    }
}
