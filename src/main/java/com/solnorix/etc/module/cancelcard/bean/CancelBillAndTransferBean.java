/*
 * The amount is kept as text, so it must be parsed before any arithmetic is done with it.
 */
package com.solnorix.etc.module.cancelcard.bean;

import java.io.Serializable;

/**
 * Outstanding bill of a cancel order (amount in yuan, as text).
 */
public class CancelBillAndTransferBean implements Serializable {
    public String billAmount;
}
