/*
 * Recharge parameters brought back from the loan page; the amount and the coupon id are both kept
 * as text.
 */
package com.solnorix.etc.model.entities;

import java.io.Serializable;

/**
 * 借款页带回的充值参数
 */
public class LoanCouponInfo implements Serializable {
    public String amount;
    public String bizCouponId;
    /** 支付渠道，"loan" 为借款 */
    public String channel;

    /**
     * True only when channel equals "loan" exactly; a null channel, or one in different case,
     * gives false.
     */
    public boolean loanChannel() {
        return "loan".equals(channel);
    }
}
