/*
 * Serializable holder of a bank card's id, code, name and masked number, plus a selection flag.
 */
package com.solnorix.etc.module.debitcard.bean;

import java.io.Serializable;

/**
 * One bank card of the prepaid account that a withdrawal can go to.
 */
public class BankCardBean implements Serializable {
    public String bankcardId, bankCode, bankName, bankAccountNumMask;
    public boolean isSelect;
}
