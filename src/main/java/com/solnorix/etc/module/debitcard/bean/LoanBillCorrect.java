package com.solnorix.etc.module.debitcard.bean;

import java.io.Serializable;

/**
 * One toll record of a bill that can be appealed.
 */
public class LoanBillCorrect implements Serializable {
    public String supportId, tradeTime, tradeAmount, enStationName, exStationName, progressStatus, memo;
}
