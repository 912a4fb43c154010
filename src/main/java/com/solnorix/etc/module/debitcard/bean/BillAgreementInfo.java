package com.solnorix.etc.module.debitcard.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Whether the user has signed the debit-card repay contract ("true"/"false"), and the contracts
 * to sign (name and page).
 */
public class BillAgreementInfo implements Serializable {
    public String sign;
    public String agreementName, agreementUrl;
    public List<AgreementItem> list;

    public static class AgreementItem implements Serializable {
        public String contract;
        public String url;
    }
}
