/*
 * select marks the chosen item; the fee, its description, the tip and the card balance are kept as
 * display text.
 */
package com.solnorix.etc.module.cancelcard.bean;

import java.io.Serializable;

/**
 * One service type offered for a card (refund with or without the card...).
 */
public class CancelTypeItem implements Serializable {
    public int serviceType, hasCard;
    public String serviceTitle, fee, feeDesc, tip, etcCardBalance;
    public boolean select;
}
