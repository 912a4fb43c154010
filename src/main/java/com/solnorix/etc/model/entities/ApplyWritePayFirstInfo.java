package com.solnorix.etc.model.entities;

import java.io.Serializable;

/**
 * 先付费写卡申请结果
 */
public class ApplyWritePayFirstInfo implements Serializable {
    public String tradeNo;
}
