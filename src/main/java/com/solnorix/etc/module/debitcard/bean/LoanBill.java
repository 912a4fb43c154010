/*
 * Serializable loan bill with ids, amount, dates, status and plate all as text.
 */
package com.solnorix.etc.module.debitcard.bean;

import java.io.Serializable;

/**
 * One loan bill of the debit card; billStatus "0" is to be repaid, "1" repaid.
 */
public class LoanBill implements Serializable {
    public String loanProjNo, repaySchedId, instId, amount, billDate, planningRepayDate, billStatus;
    public String plateNumber, accountingStartTime, accountingEndTime;
}
