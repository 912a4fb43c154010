/*
 * Fee order with a trade number, amount, rate and nested fee info.
 */
package com.solnorix.etc.model.entities;

import java.io.Serializable;

/**
 * 写卡前的服务费订单
 */
public class FeeOrderInfo implements Serializable {
    public String tradeNo;
    public String sourceId;
    public String amount;
    public String rated;
    public DepositFeeInfo order;
    public String userType;

    /** 服务费用户类型，缺省为 0 */
    public int feeUserType() {
        // A null or non-numeric userType gives 0, as in DepositPreCheckInfo.
        try {
            return Integer.parseInt(userType);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
