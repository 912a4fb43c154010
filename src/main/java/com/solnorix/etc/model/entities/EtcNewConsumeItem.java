/*
 * Toll trip: exit time, amount and its text, and the entry and exit stations.
 */
package com.solnorix.etc.model.entities;

import java.io.Serializable;

/**
 * 通行消费记录
 */
public class EtcNewConsumeItem implements Serializable {
    public long id;
    public long outTime;
    public String amount;
    public String amountStr;
    public String inStation;
    public String outStation;
}
