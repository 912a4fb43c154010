/*
 * Serializable card record with every field, including cardStatus, kept as text.
 */
package com.solnorix.etc.module.debitcard.bean;

import java.io.Serializable;

/**
 * The user's CCB debit card and its status.
 */
public class CcbCardBean implements Serializable {
    public String applyOrderNo, cardNo, cardStatus, icNo, mobile, realName;
}
