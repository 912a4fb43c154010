/*
 * Carries the created order's number, amount and source as plain strings.
 */
package com.solnorix.etc.module.debitcard.bean;

import java.io.Serializable;

/**
 * Pay order created to repay loan bills.
 */
public class RepayOrderInfo implements Serializable {
    public String orderNo, amount, source;
}
