/*
 * Wraps the list of recharge amount options in one field.
 */
package com.solnorix.etc.module.home.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 服务端下发的充值金额选项
 */
public class RechargeBean implements Serializable {
    public List<RechargeAmountBean> list;
}
