/*
 * Serializable set of text fields, so the whole bean can travel as one Intent extra.
 */
package com.solnorix.etc.module.debitcard.bean;

import java.io.Serializable;

/**
 * What the CCB card activation page is opened with.
 */
public class CcbActiveBean implements Serializable {
    public String applyOrderNo, cardNo, mobile, realName, IdNo;
}
