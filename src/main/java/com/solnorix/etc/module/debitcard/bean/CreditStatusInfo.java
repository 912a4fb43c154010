/*
 * Serializable pair of text fields, status and resignFlag, left unparsed.
 */
package com.solnorix.etc.module.debitcard.bean;

import java.io.Serializable;

/**
 * Debit-card apply status and whether the contract must be signed again.
 */
public class CreditStatusInfo implements Serializable {
    public String status, resignFlag;
}
