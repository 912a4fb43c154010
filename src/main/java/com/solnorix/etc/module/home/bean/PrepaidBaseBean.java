/*
 * Holds the account's amounts and flags and derives display states from accountStatus. All
 * BigDecimal amounts start at BigDecimal.ZERO, while the two text amounts start as null.
 */
package com.solnorix.etc.module.home.bean;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 预付卡账户概况。accountStatus：0 未开户，1 正常，2 预警，3~5 冻结
 */
public class PrepaidBaseBean implements Serializable {
    public int accountStatus;
    public BigDecimal availabilityBalance = BigDecimal.ZERO;
    public BigDecimal freezeAmount = BigDecimal.ZERO;
    public BigDecimal upAmount = BigDecimal.ZERO;
    /** 余额明细：余额、垫资金额、开户费（元），扣款冻结与提现中金额（元，文本） */
    public BigDecimal balance = BigDecimal.ZERO, padFundedAmount = BigDecimal.ZERO, openAccountFee = BigDecimal.ZERO;
    public String currentFreezeAmount, transactionAmount;
    /** 是否垫资 */
    public boolean padFund;
    /** 是否在其他 App 开户 */
    public boolean otherApp;

    public boolean isNoAccount() {
        return accountStatus == 0;
    }

    public boolean isWarnStatus() {
        return accountStatus == 2;
    }

    public boolean isShowFreezeTips() {
        return accountStatus >= 3 && accountStatus <= 5;
    }

    /**
     * Blue is the fallback: status 0, 1 or any value outside 2 to 5, for example 6 or -1, gives
     * true; only 2 and 3 to 5 give false.
     */
    public boolean isBlueBg() {
        return !isWarnStatus() && !isShowFreezeTips();
    }

    public boolean isPadFund() {
        return padFund;
    }

    public boolean showOtherAppTip() {
        return otherApp;
    }
}
