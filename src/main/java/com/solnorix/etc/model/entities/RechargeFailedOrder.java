/*
 * One failed order: order id, card, deposit amount, pay method, and the InsuranceItem add-ons sold
 * with it.
 */
package com.solnorix.etc.model.entities;

import java.io.Serializable;
import java.util.List;

/**
 * 充值失败（待写卡）订单
 */
public class RechargeFailedOrder implements Serializable {
    public String orderId;
    public String etcCard;
    public String depositAmount;
    public String payMethod;
    public List<InsuranceItem> thirdOrders;
}
