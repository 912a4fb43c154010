/*
 * Recharge order held by BindCardStore while the recharge flow runs.
 */
package com.solnorix.etc.model.entities;

import java.io.Serializable;
import java.util.List;

/**
 * 充值订单（下单、支付、写卡共用）
 */
public class EtcOrderInfo implements Serializable {
    /**
     * An order with an empty orderId, such as one created by setRechargeAmount, fails
     * isOrderValid.
     */
    public String orderId;
    public String amount;
    public String cardNo;
    public String cardOwner;
    public String plateNumber;
    /** 卡内余额，单位分 */
    public int balance;
    /** 支付渠道 */
    public String chanel;
    public String sourceId;
    public String businessCode;
    public int orderType;
    public List<InsuranceItem> thirdOrders;
    /** 借款跳转后的充值 */
    public boolean lsLoanJump;
    public boolean loanJumpInterrupt;
    public String parameters;
}
