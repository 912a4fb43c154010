/*
 * Fee details: available balance, ceiling and a nested order fee.
 */
package com.solnorix.etc.model.entities;

import java.io.Serializable;

/**
 * 充值服务费信息（预校验的 needFee、服务费订单的 order）
 */
public class DepositFeeInfo implements Serializable {
    public String availableBalance;
    public String ceiling;
    public DepositOrderFee depositOrderFee;

    /**
     * The rate, fee amount and status of a single fee order.
     */
    public static class DepositOrderFee implements Serializable {
        public String rate;
        public String feeAmount;
        public String status;
    }
}
