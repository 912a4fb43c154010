package com.solnorix.etc.model.entities;

import java.io.Serializable;

/**
 * 一条通行消费
 */
public class EtcNewConsumeItem implements Serializable {
    public String amount;
    public String amountStr;
    public String inStation;
    public String outStation;
    /** Exit time, millis. */
    public long outTime;
}
