/*
 * Carries the recharge block flag with the banner image and its link, all as strings.
 */
package com.solnorix.etc.module.debitcard.bean;

import java.io.Serializable;

/**
 * Recharge block banner of the deposit home: shown when isBlock is "1".
 */
public class QueryRechargeBlockSwitch implements Serializable {
    public String isBlock, picUrl, jumpUrl;
}
