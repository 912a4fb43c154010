/*
 * Serializable holder for the two adjustment amounts, kept as the strings the server sends.
 */
package com.solnorix.etc.jiangsu;

import java.io.Serializable;

/**
 * query-adjust-money 返回的调整金额（分）
 */
public class AdjustMoney implements Serializable {
    public String radjustMoney;
    public String rqcMoney;
}
