/*
 * Holds one withdrawal order's fields as plain public strings, all null until set.
 */
package com.solnorix.etc.module.debitcard.bean;

import java.io.Serializable;

/**
 * A withdrawal order and the bank card it goes to.
 */
public class PrepaidWithdrawBean implements Serializable {
    public String orderId, amount, status, bankName, bankNo, bankCode, bankId, arriveTime;
}
