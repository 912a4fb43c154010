/*
 * Serializable record of time, amount, memo and remark, all as text.
 */
package com.solnorix.etc.module.debitcard.bean;

import java.io.Serializable;

/**
 * One abnormal (frozen) amount of a bill.
 */
public class LoanBillError implements Serializable {
    public String tradeTime, tradeAmount, memo, remark;
}
