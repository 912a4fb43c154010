/*
 * Groups the three parts of an application detail reply. The nested record and postage types keep
 * numbers as text and expose them as longs through InvoiceApplyItem.toLong, so a missing or
 * malformed value reads as 0 instead of throwing.
 */
package com.solnorix.etc.module.xingyun.beans;

import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.utils.AppContext;

import java.io.Serializable;
import java.util.List;

/**
 * 开票申请详情：申请记录、邮寄单和开票抬头。
 */
public class InvoiceApplyDetailBean implements Serializable {
    public InvoiceApplyRecordBean invoiceApplyRecord;
    public PostageOrderBean postageOrder;
    public List<TitleRelationListBean> titleRelationList;

    /** The application itself; amounts in cents. */
    public static class InvoiceApplyRecordBean implements Serializable {
        public String orderId;
        public String cardNo;
        public String vanNumber;
        public String invoiceType;
        public String invoiceNum;
        public String invoiceAmount;
        public String addTime;
        public String realApplyStatus;
        public String applyFailReason;
        public String mailAddress;

        public long getInvoiceAmount() {
            // For example "2500" gives 2500 and "25.00" gives 0, because decimals are not parsed.
            return InvoiceApplyItem.toLong(invoiceAmount);
        }

        public String getInvoiceTypeDesc() {
            // Uses the application context from AppContext, not a passed-in one. "1" picks the
            // top-up text; any other value, null included, picks the toll text.
            return AppContext.getContext().getString(
                    "1".equals(invoiceType) ? R.string.recharge_invoice : R.string.consume_invoice);
        }
    }

    /** The mail of the paper invoices; fee in cents. */
    public static class PostageOrderBean implements Serializable {
        public String postageApplyStatus;
        public String postPayStatus;
        public String postageFee;
        public String name;
        public String phone;
        public String address;
        public String expressCompany;
        public String expressNumber;

        public long getPostageFee() {
            // A null or non-numeric fee reads as 0.
            return InvoiceApplyItem.toLong(postageFee);
        }
    }

    /** One title the application was issued to. */
    public static class TitleRelationListBean implements Serializable {
        public String titleId;
        public String titleName;
        public String taxNo;
    }
}
