/*
 * Serializable holder pairing an amount, kept as a String, with an int status.
 */
package com.solnorix.etc.module.switchdebit.bean;

import java.io.Serializable;

public class PayTypeBean implements Serializable {
    public String amount;
    public int status;
}
