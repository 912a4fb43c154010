/*
 * Plain holder: order id, card, vanNumber, and a status with its text, all as strings.
 */
package com.solnorix.etc.module.cancelcard.bean;

import java.io.Serializable;

/**
 * Apply info of a card-exchange order.
 */
public class DebitSwitchOrderDetail implements Serializable {
    public String orderId, cardNo, vanNumber, status, statusDesc;
}
