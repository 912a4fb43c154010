/*
 * Serializable row with card kind, name and open amounts as text. Only cardCount is numeric.
 */
package com.solnorix.etc.module.debitcard.bean;

import java.io.Serializable;

/**
 * Bills of one kind of debit card: how many cards, and the amounts still open.
 */
public class BillCardTypeItem implements Serializable {
    public String cardType, cardName, refund, waitChargeOff;
    public int cardCount;
}
