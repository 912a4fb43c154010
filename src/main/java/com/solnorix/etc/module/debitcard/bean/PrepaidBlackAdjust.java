package com.solnorix.etc.module.debitcard.bean;

import java.io.Serializable;

/**
 * Black-list adjustment state of the prepaid account.
 */
public class PrepaidBlackAdjust implements Serializable {
    public String status, amount;
}
