package com.solnorix.etc.model.entities;

import java.io.Serializable;

/**
 * 写卡服务费订单
 */
public class FeeOrderInfo implements Serializable {
    public String tradeNo;
    public String sourceId;
    public String amount;
    /** Fee rate text. */
    public String rated;
    public int feeUserType;
    public Order order;

    public int feeUserType() {
        return feeUserType;
    }

    /**
     * Balance available and the fee ceiling.
     */
    public static class Order implements Serializable {
        public String availableBalance;
        public String ceiling;
    }
}
