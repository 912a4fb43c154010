/*
 * hasLoan is the deciding flag; bigDes, litDes and backUrl are the texts and the link that go with
 * it.
 */
package com.solnorix.etc.module.cancelcard.bean;

import java.io.Serializable;

/**
 * Whether the card still owes a loan, with the texts and repay link to show.
 */
public class LoanResult implements Serializable {
    public boolean hasLoan;
    public String bigDes, litDes, backUrl;
}
