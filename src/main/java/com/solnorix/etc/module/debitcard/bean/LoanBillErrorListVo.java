/*
 * Serializable response whose rows sit one level down in the nested ErrorData. Readers go through
 * data, which may be null, to reach the plate, total and list.
 */
package com.solnorix.etc.module.debitcard.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Abnormal amounts of a bill.
 */
public class LoanBillErrorListVo implements Serializable {
    public ErrorData data;

    /** One page of abnormal amounts, with the bill's plate. */
    public static class ErrorData implements Serializable {
        public String plateNumber;
        public int total;
        public List<LoanBillError> list;
    }
}
