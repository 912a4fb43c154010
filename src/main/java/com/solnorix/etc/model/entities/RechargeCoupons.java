/*
 * One recharge amount option: the amount as an int and as display text, the real amount, the
 * corner and body texts, a type, and whether the user types the amount.
 */
package com.solnorix.etc.model.entities;

import java.io.Serializable;

/**
 * 充值金额选项
 */
public class RechargeCoupons implements Serializable {
    public int rechargeAmount;
    public String rechargeAmountStr;
    public String realAmount;
    public String realAmountStr;
    public String showMsg;
    public String topRight;
    public String middle;
    public String bottom;
    public String type;
    public boolean input;
}
