package com.solnorix.etc.model.entities;

import java.io.Serializable;
import java.util.List;

/**
 * 充值前检查结果
 */
public class DepositPreCheckInfo implements Serializable {
    public String cardNo;
    public String isFull;
    public String canDeposit;
    public String reason;
    public String bizCouponId;
    public List<EtcCoupon> couponLst;
    public List<AgreementItem> protocs;
    public NeedFee needFee;
    /** 1, 2 or 3 when an earlier order is still open. */
    public String qlOldorderType;
    public String qlOldorderMessage;
    public TradeOrder qlOldorder;

    /**
     * Service fee the recharge needs.
     */
    public static class NeedFee implements Serializable {
        public String availableBalance;
        public String ceiling;
        public DepositOrderFee depositOrderFee;
    }

    /**
     * Fee rate, amount and state of a recharge's service fee.
     */
    public static class DepositOrderFee implements Serializable {
        public String rate;
        public String feeAmount;
        public String status;
    }
}
