/*
 * Two doubles that their getters return unchanged; unlike the beans that keep amounts as text, no
 * parsing happens here.
 */
package com.solnorix.etc.module.xingyun.beans;

import java.io.Serializable;

/**
 * Commission and postage of an invoice application, in cents.
 */
public class XingyunFee implements Serializable {
    public double invoiceCommission, postageMoney;

    public double getInvoiceCommission() {
        return invoiceCommission;
    }

    public double getPostageMoney() {
        return postageMoney;
    }
}
