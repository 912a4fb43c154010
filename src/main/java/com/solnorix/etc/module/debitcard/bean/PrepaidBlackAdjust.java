/*
 * Serializable state with status, amount and res all as text.
 */
package com.solnorix.etc.module.debitcard.bean;

import java.io.Serializable;

/**
 * Black-list adjustment state of the prepaid account.
 */
public class PrepaidBlackAdjust implements Serializable {
    public String status, amount;
    /** "true" when the account is on the black list and the new-user popup applies. */
    public String res;
}
