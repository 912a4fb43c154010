/*
 * Serializable loan bill detail in which every date and amount is a string, so readers parse them
 * before any arithmetic. The nested Description carries the fee and penalty texts.
 */
package com.solnorix.etc.module.debitcard.bean;

import java.io.Serializable;

/**
 * Detail of one loan bill; dates are epoch milliseconds as text, amounts in yuan.
 */
public class BillLoanDetailInfo implements Serializable {
    public String billDate, planningRepayDate, actualRepayDate;
    public String totalAmount, tradeAmount, fee, penalty, exceptionAmount;
    public String accountingStartTime, accountingEndTime, plateNumber, loanProjNo, repaySchedId, instId;
    public Description description;

    /** Texts explaining the service fee and the overdue penalty. */
    public static class Description implements Serializable {
        public String fee;
        public String penalty;
    }
}
