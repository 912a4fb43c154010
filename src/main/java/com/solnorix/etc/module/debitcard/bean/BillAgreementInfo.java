/*
 * Serializable response holding sign as text and a list of nested Contract entries, each with a
 * name and url. Callers compare sign as a string, since it is not a boolean field.
 */
package com.solnorix.etc.module.debitcard.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Whether the user has signed the debit-card repay contract ("true"/"false"), and the contracts to sign.
 */
public class BillAgreementInfo implements Serializable {
    public String sign;
    public List<Contract> list;

    /** One contract: its name and the page that shows it. */
    public static class Contract implements Serializable {
        public String contract;
        public String url;
    }
}
