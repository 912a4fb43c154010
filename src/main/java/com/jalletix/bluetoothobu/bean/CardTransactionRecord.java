/*
 * Keeps one transaction record as a serializable holder of five text values and two int amounts,
 * each exposed through a getter and setter that only copy the value. No method relates the amount
 * to the limit or parses the separate date and time strings; callers get back exactly what they
 * set.
 */
package com.jalletix.bluetoothobu.bean;

import java.io.Serializable;

public class CardTransactionRecord implements Serializable {

    private String onlineSn;
    private String transType;
    /**
     * Both int fields start at 0 and accept any int, negative values included.
     */
    private int overdrawLimit;
    private int transAmount;
    private String terminalNo;
    private String transDate;
    private String transTime;

    @Override
    public String toString() {
        return "CardTransactionRecord [onlineSn=" + onlineSn + ", overdrawLimit=" + overdrawLimit + ", transAmount=" + transAmount
            + ", transType=" + transType + ", terminalNo=" + terminalNo + ", transDate=" + transDate + ", transTime=" + transTime + "]";
    }

    public String getOnlineSn() {
        return this.onlineSn;
    }

    public void setOnlineSn(String onlineSn) {
        this.onlineSn = onlineSn;
    }

    public String getTransType() {
        return this.transType;
    }

    public int getOverdrawLimit() {
        return this.overdrawLimit;
    }

    public void setOverdrawLimit(int overdrawLimit) {
        this.overdrawLimit = overdrawLimit;
    }

    public int getTransAmount() {
        return this.transAmount;
    }

    public void setTransAmount(int transAmount) {
        this.transAmount = transAmount;
    }

    /**
     * Declared apart from getTransType but works on the same field, so its position in the class
     * changes nothing.
     */
    public void setTransType(String transType) {
        this.transType = transType;
    }

    public String getTerminalNo() {
        return this.terminalNo;
    }

    public void setTerminalNo(String terminalNo) {
        this.terminalNo = terminalNo;
    }

    public String getTransDate() {
        return this.transDate;
    }

    public void setTransDate(String transDate) {
        this.transDate = transDate;
    }

    public String getTransTime() {
        return this.transTime;
    }

    public void setTransTime(String transTime) {
        this.transTime = transTime;
    }
}
