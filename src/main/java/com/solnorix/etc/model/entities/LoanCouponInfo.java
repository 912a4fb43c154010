package com.solnorix.etc.model.entities;

import java.io.Serializable;

/**
 * 借款充值带的券
 */
public class LoanCouponInfo implements Serializable {
    public String bizCouponId;
    public String amount;
}
