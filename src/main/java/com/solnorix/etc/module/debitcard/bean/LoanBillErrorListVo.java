package com.solnorix.etc.module.debitcard.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Abnormal amounts of a bill.
 */
public class LoanBillErrorListVo implements Serializable {
    public int total;
    public List<LoanBillError> data;
}
