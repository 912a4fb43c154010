/*
 * Serializable record whose stations, date and documentAmount are all strings.
 */
package com.solnorix.etc.module.debitcard.bean;

import java.io.Serializable;

/**
 * One toll consume record: stations, time (epoch ms as text) and amount.
 */
public class JzCreditCardBillDetailItem implements Serializable {
    public String enterStation, exitStation, showDate, documentAmount;
}
