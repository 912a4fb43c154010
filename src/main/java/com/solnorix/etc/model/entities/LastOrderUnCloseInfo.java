package com.solnorix.etc.model.entities;

import java.io.Serializable;

/**
 * 未完成的上一笔订单
 */
public class LastOrderUnCloseInfo implements Serializable {
    public String orderId;
    public String etcCard;
    public String depositAmount;
    public String channel;
    public String vanNumber;
}
