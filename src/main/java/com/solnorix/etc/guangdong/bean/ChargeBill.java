/*
 * Serializable bean with public fields for a response code and a bill number.
 */
package com.solnorix.etc.guangdong.bean;

import java.io.Serializable;

/**
 * gdetc-get-bill 返回的账单
 */
public class ChargeBill implements Serializable {
    public String code;
    public String billno;
}
