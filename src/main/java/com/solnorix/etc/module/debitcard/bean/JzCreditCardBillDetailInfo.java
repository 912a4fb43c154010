/*
 * Serializable wrapper around datas, the list of JzCreditCardBillDetailItem records.
 */
package com.solnorix.etc.module.debitcard.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Consume records of one bill.
 */
public class JzCreditCardBillDetailInfo implements Serializable {
    public List<JzCreditCardBillDetailItem> datas;
}
