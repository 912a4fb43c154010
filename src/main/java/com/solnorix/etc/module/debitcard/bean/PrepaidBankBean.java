/*
 * Serializable wrapper over the list of BankCardBean entries offered for withdrawal.
 */
package com.solnorix.etc.module.debitcard.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Bank cards the prepaid account can withdraw to.
 */
public class PrepaidBankBean implements Serializable {
    public List<BankCardBean> bankAccountDetails;
}
