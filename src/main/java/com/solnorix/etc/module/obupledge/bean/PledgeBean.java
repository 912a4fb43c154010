package com.solnorix.etc.module.obupledge.bean;

import java.io.Serializable;

public class PledgeBean implements Serializable {
    public String payOrderId;
    public String outerBusinessId;
    public String amount;
    public String walletBizType;
    public String walletPartnerId;
    /**
     * addTime and payDeadline are raw longs (epoch ms). status is a string: "WAIT_PAY", "PAY_CANCEL" or a paid state.
     */
    public long addTime;
    public long payDeadline;
    public String status;//订单状态：WAIT_PAY 待支付，PAY_CANCEL 已取消，其他为已支付
    public String addTimeDesc;//订单支付时间文案
}
