package com.solnorix.etc.model.entities;

import java.io.Serializable;

/**
 * 订单详情
 */
public class OrderDetail implements Serializable {
    public String orderNo;
    public String cardNo;
    public String vanNumber;
    public String orderStatus;
    public String payStatus;
    public String applyTime;
    public String payTime;
    public String refundTime;
    public DepositPreCheckInfo.DepositOrderFee depositOrderFee;
}
