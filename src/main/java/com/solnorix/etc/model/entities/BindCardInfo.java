/*
 * Bound ETC card as held by BindCardStore.
 */
package com.solnorix.etc.model.entities;

import java.io.Serializable;

/**
 * 绑定的 ETC 卡
 */
public class BindCardInfo implements Serializable {
    public String cardNo;
    public String plateNumber;
    public String cardUserName;
    /** 卡内余额，单位分 */
    public int balance;
    public boolean supportDeposit;
    /** 是否为记账卡（服务端 "true"） */
    public String billCard;

    public boolean lsBillCard() {
        // Exact, case-sensitive match; null or "TRUE" both give false.
        return "true".equals(billCard);
    }
}
