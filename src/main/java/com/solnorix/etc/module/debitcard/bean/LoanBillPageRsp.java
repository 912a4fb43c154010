/*
 * Serializable page holding an int total and the LoanBill rows.
 */
package com.solnorix.etc.module.debitcard.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of loan bills.
 */
public class LoanBillPageRsp implements Serializable {
    public int total;
    public List<LoanBill> list;
}
