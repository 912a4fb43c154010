/*
 * Serializable page with tc held as text and the plate rows in datas.
 */
package com.solnorix.etc.module.debitcard.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Plates billed within a date range; tc is the total number of plates.
 */
public class JzPlateBillByByPeriod implements Serializable {
    public String tc;
    public List<JzCreditCardCarItem> datas;
}
