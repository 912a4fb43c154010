/*
 * Serializable bill row whose dates, amounts and vehicle count are all text.
 */
package com.solnorix.etc.module.debitcard.bean;

import java.io.Serializable;

/**
 * One monthly debit-card bill.
 */
public class JzBillItem implements Serializable {
    public String id, loanProjNo, billedDate, loanDueDate, userName, userType, bankName, bankCardNo, cardNo;
    public String repaymentAmount, serviceCharge, penalty, vehiclesCount;
}
