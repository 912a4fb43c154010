/*
 * Serializable pair of text fields, url and remark.
 */
package com.solnorix.etc.module.debitcard.bean;

import java.io.Serializable;

/**
 * Where the debit-card entry leads: a page to open, or a remark to show.
 */
public class DebitStatusInfo implements Serializable {
    public String url, remark;
}
