package com.solnorix.etc.model.entities;

import java.io.Serializable;
import java.util.List;

/**
 * 充值订单（写卡前保存，写卡页读取）
 */
public class EtcOrderInfo implements Serializable {
    public String orderId;
    public String amount;
    public String chanel;
    public String sourceId;
    public String businessCode;
    public int orderType;
    public String cardNo;
    public String cardOwner;
    public String plateNumber;
    /** Card balance in fen. */
    public int balance;
    public List<InsuranceItem> thirdOrders;
    /** JSON of the loan coupon that came with the order. */
    public String parameters;
    public boolean lsLoanJump;
    public boolean loanJumpInterrupt;
}
