/*
 * Card data from the invoice platform. Flags are kept as text and turned into booleans by helpers
 * that accept only "1".
 */
package com.solnorix.etc.module.xingyun.beans;

import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.utils.AppContext;

import java.io.Serializable;

/**
 * 发票平台上的一张ETC卡：卡号、车牌、关联抬头和可开票金额（分）。
 */
public class InvoiceMainCardItem implements Serializable {
    public String cardNo;
    public String cardName;
    public String plateNumber;
    public String userType;
    public String isBind;
    public String isPlatformCard;
    public String debitCard;
    public String titleId;
    public String titleName;
    public String taxNum;
    public String openInvoiceMoney;

    /**
     * Null or any text other than "1" counts as unbound.
     */
    public boolean isBind() {
        return "1".equals(isBind);
    }

    public boolean isDebitCard() {
        return "1".equals(debitCard);
    }

    /** The amount that can still be invoiced, in yuan. */
    public String getOpenInvoiceMoneyDesc() {
        // Divides the cent amount by 100.0: "12345" shows 123.45, and null or malformed text shows
        // 0.0.
        return AppContext.getContext().getString(R.string.open_invoice_money_desc,
                String.valueOf(InvoiceApplyItem.toLong(openInvoiceMoney) / 100.0));
    }
}
