package com.solnorix.etc.model.entities;

import java.io.Serializable;

/**
 * 绑定的 ETC 卡
 */
public class BindCardInfo implements Serializable {
    public String cardNo;
    public String plateNumber;
    public String cardUserName;
    /** Card balance in fen, as read from the card. */
    public int balance;
    public boolean supportDeposit;
    public boolean billCard;

    public boolean lsBillCard() {
        return billCard;
    }
}
