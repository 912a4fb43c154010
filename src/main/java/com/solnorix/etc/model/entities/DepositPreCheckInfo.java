/*
 * Pre-check answer for a deposit: permission, old order, coupons and fee info.
 */
package com.solnorix.etc.model.entities;

import java.io.Serializable;
import java.util.List;

/**
 * 充值下单前的预校验结果
 */
public class DepositPreCheckInfo implements Serializable {
    public String canDeposit;
    public String reason;
    /** 1 有未支付的旧订单，2~4 其他提示 */
    public String qlOldorderType;
    public String qlOldorderMessage;
    public TradeOrder qlOldorder;
    public List<EtcCoupon> couponLst;
    public DepositFeeInfo needFee;
    public String userType;

    /** 服务费用户类型，缺省为 0 */
    public int feeUserType() {
        try {
            // A null or non-numeric userType throws NumberFormatException and gives 0; "2" gives
            // 2.
            return Integer.parseInt(userType);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
