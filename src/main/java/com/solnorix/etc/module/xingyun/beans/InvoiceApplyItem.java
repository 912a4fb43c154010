/*
 * Holds one application as server text fields plus an isSelected flag, and parses the money and
 * type fields on demand.
 */
package com.solnorix.etc.module.xingyun.beans;

import android.content.Context;

import com.solnorix.phantom.plugin.etc.R;

import java.io.Serializable;

/**
 * 一次开票申请：卡、金额（分）、开票与邮寄状态和待付邮费的支付单。
 */
public class InvoiceApplyItem implements Serializable {
    public String id;
    public String orderId;
    public String cardNo;
    public String vanNumber;
    public String titleName;
    public String invoiceType;
    public String invoiceNum;
    public String addTime;
    public String invoiceAmount;
    public String postageFee;
    public String realApplyStatus;
    public String applyFailReason;
    public String postageApplyStatus;
    public String postPayStatus;
    public String expressCompany;
    public String expressNumber;
    public String orderIds;
    public String parnerIds;
    public boolean isSelected;

    /**
     * Cents as a long; see toLong for how bad input is handled.
     */
    public long getInvoiceAmount() {
        return toLong(invoiceAmount);
    }

    public long getPostageFee() {
        return toLong(postageFee);
    }

    /** "1" is a top-up invoice, any other type a toll invoice. */
    public String getInvoiceTypeDesc(Context context) {
        return context.getString("1".equals(invoiceType) ? R.string.recharge_invoice : R.string.consume_invoice);
    }

    /**
     * Shared by the other beans in this package. Null gives 0, and surrounding spaces are trimmed
     * (" 150 " gives 150). Any text that parseLong rejects, such as "1.5", also gives 0.
     */
    static long toLong(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
