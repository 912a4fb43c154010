/*
 * A toll record kept as text, with a public selection flag. Both boolean helpers accept only the
 * exact text "1", so null or any other value reads false.
 */
package com.solnorix.etc.module.xingyun.beans;

import java.io.Serializable;

/**
 * One toll trip of a card that can be invoiced; fee and allowance in cents.
 */
public class XingyunConsumeRecord implements Serializable {
    public String tradeId, province, enStationName, exStationName, exTime, fee, allowance, lockStr;
    public String titleId, titleName, taxNum, tel, address, bank, bankAccount;
    public String locked, offlineRecord;
    public boolean isSelected;

    public boolean isLocked() {
        return "1".equals(locked);
    }

    public boolean isOfflineRecord() {
        return "1".equals(offlineRecord);
    }
}
