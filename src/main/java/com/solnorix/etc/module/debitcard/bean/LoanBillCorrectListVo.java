/*
 * Serializable page of LoanBillCorrect rows with the plate and an int total.
 */
package com.solnorix.etc.module.debitcard.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Toll records of a bill, with its plate.
 */
public class LoanBillCorrectListVo implements Serializable {
    public String plateNumber;
    public int total;
    public List<LoanBillCorrect> list;
}
