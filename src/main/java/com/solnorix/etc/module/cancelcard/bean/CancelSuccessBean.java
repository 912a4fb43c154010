/*
 * Order id of the new cancel order and its bill amount, both as text.
 */
package com.solnorix.etc.module.cancelcard.bean;

import java.io.Serializable;

/**
 * Answer to a created cancel order.
 */
public class CancelSuccessBean implements Serializable {
    public String orderId, billAmount;
}
