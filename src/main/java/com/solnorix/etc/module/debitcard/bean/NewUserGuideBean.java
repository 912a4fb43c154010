/*
 * Serializable guide state with two text fields and six boolean flags. Each getter returns its
 * field unchanged. The same six flags also appear in PrepaidCardBean.
 */
package com.solnorix.etc.module.debitcard.bean;

import java.io.Serializable;

/**
 * Guide for a new prepaid user.
 */
public class NewUserGuideBean implements Serializable {
    public String accountStatus, content;
    public boolean showGuide, showIcon, showOtherAppTip, ccbGuide, ccbIcon, padFund;

    public boolean showGuide() {
        return showGuide;
    }

    public boolean showIcon() {
        return showIcon;
    }

    public boolean showOtherAppTip() {
        return showOtherAppTip;
    }

    public boolean isCcbGuide() {
        return ccbGuide;
    }

    public boolean isCcbIcon() {
        return ccbIcon;
    }

    public boolean isPadFund() {
        return padFund;
    }
}
