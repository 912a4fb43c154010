/*
 * Serializable balance breakdown with four amount fields as strings, which must be parsed before
 * any sum.
 */
package com.solnorix.etc.module.debitcard.bean;

import java.io.Serializable;

/**
 * Breakdown of the prepaid balance that can be withdrawn (yuan as text).
 */
public class PrepaidWithdrawAccount implements Serializable {
    public String balance, whiteLoanAmount, padFundedAmount, actualCouponAmount;
}
