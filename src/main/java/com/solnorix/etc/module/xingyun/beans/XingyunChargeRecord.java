/*
 * A top-up record with text fields and a selection flag; isLocked is true only for the exact text
 * "1".
 */
package com.solnorix.etc.module.xingyun.beans;

import java.io.Serializable;

/**
 * One top-up of a card that can be invoiced; fee in cents.
 */
public class XingyunChargeRecord implements Serializable {
    public String tradeId, time, fee, lockStr, titleId, titleName, taxNum, tel, address, bank, bankAccount;
    public String locked;
    public boolean isSelected;

    public boolean isLocked() {
        return "1".equals(locked);
    }
}
