/*
 * Holds each amount twice, raw and formatted, as strings; the grid shows only the formatted ones.
 */
package com.solnorix.etc.module.home.bean;

import java.io.Serializable;

/**
 * 充值金额选项；input 为自定义金额项
 */
public class RechargeAmountBean implements Serializable {
    public String rechargeAmount;
    public String rechargeAmountStr;
    public String realAmount;
    public String realAmountStr;
    public boolean input;
}
