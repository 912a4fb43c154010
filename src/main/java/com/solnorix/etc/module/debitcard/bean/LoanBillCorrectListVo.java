package com.solnorix.etc.module.debitcard.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Toll records of a bill.
 */
public class LoanBillCorrectListVo implements Serializable {
    public int total;
    public String plateNumber;
    public List<LoanBillCorrect> list;
}
