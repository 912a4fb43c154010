package com.solnorix.etc.module.debitcard.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Abnormal amounts of a bill.
 */
public class LoanBillErrorListVo implements Serializable {
    public ErrorPage data;

    public static class ErrorPage implements Serializable {
        public int total;
        public String plateNumber;
        public List<LoanBillError> list;
    }
}
