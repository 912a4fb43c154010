package com.solnorix.etc.model.entities;

import java.io.Serializable;

/**
 * 订单校验结果
 */
public class CheckOrder implements Serializable {
    /**
     * Order states; status holds the ordinal.
     */
    public enum Status {
        UN_PAY, PAYED, APPLY_WRITE_CARD, CHARGE_SUCCESS
    }

    public String orderNo;
    public String sourceId;
    public String bizType;
    public int status;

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
