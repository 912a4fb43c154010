/*
 * Serializable record with bill, plate, card, status and period fields, all as text.
 */
package com.solnorix.etc.module.debitcard.bean;

import java.io.Serializable;

/**
 * One plate within a bill, with its amount and period.
 */
public class JzCreditCardCarItem implements Serializable {
    public String billId, loanProjNo, carNumber, cardNo, userName, amount, billStatus, billedDate, startTime, endTime;
}
