/*
 * Holds the card number and its unpaid bill amount, both as plain text.
 */
package com.solnorix.etc.module.cancelcard.bean;

import java.io.Serializable;

/**
 * Gansu Longtong card info with its unpaid bill amount.
 */
public class LongTongCardInfo implements Serializable {
    public String cardNo, billAmount;
}
