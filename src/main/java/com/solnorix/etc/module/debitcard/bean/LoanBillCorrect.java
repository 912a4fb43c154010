/*
 * Serializable record keyed by supportId, with time, amount, memo and status as text.
 */
package com.solnorix.etc.module.debitcard.bean;

import java.io.Serializable;

/**
 * One toll record of a bill that can be appealed; progressStatus tells how far its appeal went.
 */
public class LoanBillCorrect implements Serializable {
    public String supportId, tradeTime, tradeAmount, memo, progressStatus;
}
