/*
 * Serializable overview with the total and first date as text, and one BillCardTypeItem per card
 * kind.
 */
package com.solnorix.etc.module.debitcard.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The user's debit-card bill overview: amount to repay, first repay date and bills per card kind.
 */
public class BillPersonBillCardInfo implements Serializable {
    public String waitTotal, firstPayTime;
    public List<BillCardTypeItem> bills;
}
