/*
 * Serializable card record with order, plate and account text, a freeze flag, and the same guide
 * flags as NewUserGuideBean. Each getter returns its field unchanged.
 */
package com.solnorix.etc.module.debitcard.bean;

import java.io.Serializable;

/**
 * One prepaid card of the user.
 */
public class PrepaidCardBean implements Serializable {
    public String orderId, vanNumber, accountStatus, content;
    public boolean freeze, showGuide, showIcon, showOtherAppTip, ccbGuide, ccbIcon, padFund;

    public boolean isFreeze() {
        return freeze;
    }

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
