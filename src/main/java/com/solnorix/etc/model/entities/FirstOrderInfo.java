/*
 * First-deposit info: string flags plus a nested first-deposit amount.
 */
package com.solnorix.etc.model.entities;

import java.io.Serializable;

/**
 * 广西卡首充信息
 */
public class FirstOrderInfo implements Serializable {
    public String isHcbCard;
    public String gxChangeSuccess;
    public String haveFirst;
    public FirstOrder firstOrder;

    public static class FirstOrder implements Serializable {
        public String firstDepositAmount;
    }
}
