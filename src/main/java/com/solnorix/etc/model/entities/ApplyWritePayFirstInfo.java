/*
 * Response to the apply-write request, carrying a trade number and qtIsNew.
 */
package com.solnorix.etc.model.entities;

import java.io.Serializable;

/**
 * 申请写卡返回的先付信息
 */
public class ApplyWritePayFirstInfo implements Serializable {
    public String tradeNo;
    public String qtIsNew;
}
