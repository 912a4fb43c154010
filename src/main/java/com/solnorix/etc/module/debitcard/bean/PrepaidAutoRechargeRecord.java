/*
 * Serializable record of status, amount and time, all as text.
 */
package com.solnorix.etc.module.debitcard.bean;

import java.io.Serializable;

/**
 * Last auto-deposit of the prepaid account.
 */
public class PrepaidAutoRechargeRecord implements Serializable {
    public String status, amount, time;
}
