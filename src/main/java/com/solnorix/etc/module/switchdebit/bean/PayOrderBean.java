/*
 * Plain serializable holder for one payment order's fields: identifiers, user, amount, times held
 * as long values, status, and refund and failure details, with every field public and no logic.
 */
package com.solnorix.etc.module.switchdebit.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java serialization computes one from the class's shape, and
 * any field change alters it.
 */
public class PayOrderBean implements Serializable {
    public String businessType;
    public int id;
    public String payOrderId;
    public String outerBusinessId;
    public String walletPartnerId;
    public String walletBizType;
    public int userType;
    public String userId;
    public String payOrderOperator;
    public int amount;
    public int isDelete;
    public long addTime;
    public long modifyTime;
    public long payDeadline;
    public long payTime;
    public long refundTime;
    public String refundOrderId;
    public String status;
    public String extMsg;
    public String failReason;
}
