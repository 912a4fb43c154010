package com.solnorix.etc.module.debitcard.bean;

import java.io.Serializable;

/**
 * Whether the user has signed the debit-card repay contract ("true"/"false").
 */
public class BillAgreementInfo implements Serializable {
    public String sign;
    public String agreementName, agreementUrl;
}
