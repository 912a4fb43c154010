/*
 * Seven public String fields, status and fee included, so every value stays as text and any may be
 * null.
 */
package com.solnorix.etc.vfj.bean;

import java.io.Serializable;

/**
 * qt-cipher-check 返回的圈存检查结果
 */
public class QtCipherCheckInfo implements Serializable {
    public String hcbStatus;
    public String chargeStatus;
    public String command;
    public String rechargeId;
    public String hcbOrderNo;
    public String orderFee;
    public String payOrders;
}
