/*
 * One entry of a card-exchange timeline: an int status with its text, addTime as a long, a result
 * text, the exchangeId, and two nested objects for express and receiver data.
 */
package com.solnorix.etc.module.cancelcard.bean;

import java.io.Serializable;

/**
 * One step of a card exchange: its status, when it happened, and the express and receiver data
 * known at that step.
 */
public class NewOpenProcessItem implements Serializable {
    public int status;
    public String statusDesc;
    /**
     * A long, so unlike the text times in other beans it can be compared directly.
     */
    public long addTime;
    public String result;
    public String exchangeId;
    /**
     * Both nested objects are null until set, so readers must check them before use.
     */
    public ExpressInfoBean expressInfo;
    public ReceiveInfoBean receiveInfo;

    /** The new card and the express that carries it. */
    public static class ExpressInfoBean implements Serializable {
        public String newCardNo;
        public String expressCompany;
        public String expressNumber;
    }

    /** Who receives the new card, and where. */
    public static class ReceiveInfoBean implements Serializable {
        public String receiveName;
        public String phone;
        public String receiveAreaAddr;
        public String receiveDetailAddr;
    }
}
