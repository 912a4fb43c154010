/*
 * Serializable order record with text fields for plate, card and applicant, and int fields load,
 * originClient and showWriteCard.
 */
package com.solnorix.etc.module.debitcard.bean;

import java.io.Serializable;

/**
 * Vehicle and applicant of a debit-card order, as the card is to be written.
 */
public class EtcBillAddCarBean implements Serializable {
    public String id, vanNumber, vanPlateColor, etcCard, creditChannel, creditApplicantName, creditApplicantIdCard, writeStatus;
    public int load, originClient, showWriteCard;

    /** The card still has to be written for this order. */
    public boolean showWriteCard() {
        // Only the value 1 returns true. Zero or any other number returns false.
        return showWriteCard == 1;
    }
}
