package com.solnorix.etc.model.entities;

import java.io.Serializable;

/**
 * 一个充值金额档位
 */
public class RechargeCoupons implements Serializable {
    public int rechargeAmount;
    public String rechargeAmountStr;
    public String realAmount;
    public String realAmountStr;
    public String type;
    public String topRight;
    public String middle;
    public String bottom;
    public String showMsg;
    /** The custom-amount entry rather than a fixed amount. */
    public boolean input;
}
