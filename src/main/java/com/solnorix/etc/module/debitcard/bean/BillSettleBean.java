/*
 * Serializable option with a numeric status, cost as a double, and select marking the chosen
 * option.
 */
package com.solnorix.etc.module.debitcard.bean;

import java.io.Serializable;

/**
 * One settle option of a debit card; the ids are string resources.
 */
public class BillSettleBean implements Serializable {
    public int titleId, tipsId, unitId, statusStrId, costStrategyId, status;
    public double cost;
    public boolean select;
}
