package com.solnorix.etc.module.obupledge.bean;

import java.io.Serializable;

public class PledgeBean implements Serializable {
    public String payOrderId;
    public String outerBusinessId;
    public String amount;
    public String walletBizType;
    public String walletPartnerId;
    /**
     * addTime and payDeadline are raw longs. status is the string "1" or "2", not an int.
     */
    public long addTime;
    public long payDeadline;
    public String status;//订单状态：1，待支付；2，已支付
    public String addTimeDesc;//订单支付时间文案
}
