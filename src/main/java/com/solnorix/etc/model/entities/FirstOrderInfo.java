package com.solnorix.etc.model.entities;

import java.io.Serializable;

/**
 * 首充信息
 */
public class FirstOrderInfo implements Serializable {
    public String haveFirst;
    public String isHcbCard;
    public String gxChangeSuccess;
    public FirstOrder firstOrder;

    /**
     * The first recharge order.
     */
    public static class FirstOrder implements Serializable {
        public String firstDepositAmount;
    }
}
