/*
 * Holds the still-open recharge order: order id, ETC card, vanNumber, deposit amount and channel,
 * all kept as text.
 */
package com.solnorix.etc.model.entities;

import java.io.Serializable;

/**
 * 上一笔未关闭的充值订单
 */
public class LastOrderUnCloseInfo implements Serializable {
    public String orderId;
    public String etcCard;
    public String vanNumber;
    public String depositAmount;
    public String channel;
}
