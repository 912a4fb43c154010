/*
 * One recharge order: order and card numbers, vanNumber, order and pay status texts, the pay,
 * apply and refund times, and its fee part as a DepositFeeInfo.DepositOrderFee. The times must be
 * parsed before comparing.
 */
package com.solnorix.etc.model.entities;

import java.io.Serializable;

/**
 * 充值订单详情，时间为毫秒字符串
 */
public class OrderDetail implements Serializable {
    public String orderNo;
    public String cardNo;
    public String vanNumber;
    public String orderStatus;
    public String payStatus;
    public String payTime;
    public String applyTime;
    public String refundTime;
    public DepositFeeInfo.DepositOrderFee depositOrderFee;
}
