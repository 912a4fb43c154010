/*
 * Serializable bean with the same two public String fields as ChargeBill, code and billno.
 */
package com.solnorix.etc.guangdong.bean;

import java.io.Serializable;

/**
 * gdetc-get-limit 返回的充值限制
 */
public class ChargeLimit implements Serializable {
    public String code;
    public String billno;
}
