/*
 * Serializable home-page state with every field as text. ccbEms is turned into a flag by its
 * helper.
 */
package com.solnorix.etc.module.debitcard.bean;

import java.io.Serializable;

/**
 * CCB no-interview card state shown on the prepaid home.
 */
public class CcbNoInterviewBean implements Serializable {
    public String showCardStatus, diffDayBySubmitDate, ccbCardPayLimit, ccbEms;

    public boolean needShowCcbEms() {
        // Only the exact text "true" returns true. Null or any other value returns false.
        return "true".equals(ccbEms);
    }
}
