/*
 * Serializable account record whose type text is turned into a recharge, consume or withdraw check
 * by its helpers. The two boolean fields are returned unchanged by their getters.
 */
package com.solnorix.etc.module.debitcard.bean;

import java.io.Serializable;

/**
 * One recent prepaid account record (recharge, consume or withdraw).
 */
public class PrepaidBillBean implements Serializable {
    public String oderId, title, routerUrl, amount, type;
    public boolean showFreezeTips, warnStatus;

    public boolean isRecharge() {
        // Example: "1" returns true only here, "2" only in isConsume and "3" only in isWithdraw.
        // Null or any other value makes all three return false.
        return "1".equals(type);
    }

    public boolean isConsume() {
        return "2".equals(type);
    }

    public boolean isWithdraw() {
        return "3".equals(type);
    }

    public boolean isShowFreezeTips() {
        return showFreezeTips;
    }

    public boolean isWarnStatus() {
        return warnStatus;
    }
}
