/*
 * Holds the default card type with an order flag, a position type number and two red-dot flags.
 */
package com.solnorix.etc.module.home.bean;

import java.io.Serializable;

/**
 * 用户默认卡类型：defaultCardType 如 PRE_PAY_CREDIT_CARD（预付卡）、CREDIT_CARD（记账卡）、DEPOSIT_CARD（储值卡）
 */
public class DefaultCardTypeBean implements Serializable {
    public String defaultCardType;
    public boolean haveOrder;
    public int positionType;
    public boolean showNewRedDot;
    public boolean showMngRedDot;
}
