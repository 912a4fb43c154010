/*
 * Request data with no logic: text fields for the card and title, fees as doubles, and lists of
 * trade ids and titles.
 */
package com.solnorix.etc.module.xingyun.beans;

import java.io.Serializable;
import java.util.List;

/**
 * Everything an invoice application is submitted with; amounts in cents.
 */
public class XingyunInvoiceApplyDataBean implements Serializable {
    public String cardNo, vanNumber, month, invoiceType, invoiceAmount;
    public String titleId, titleName, taxNum, tel, address, bank, bankAccount;
    public double commission, postFee;
    public List<String> tradeIds;
    public List<InvoiceApplyTitle> invoiceApplyTitles;
}
