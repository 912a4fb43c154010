/*
 * tradeNo and sourceId identify the payment; billAmount is kept apart from amount, and both are
 * text.
 */
package com.solnorix.etc.module.cancelcard.bean;

import java.io.Serializable;

/**
 * Pay order of a cancel fee: amount in yuan, with the fee kind and a description to show.
 */
public class PayOrderInfo implements Serializable {
    public String tradeNo, sourceId, amount, billAmount, feeType, description;
}
