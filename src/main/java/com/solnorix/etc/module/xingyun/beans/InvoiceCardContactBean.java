/*
 * Two public strings, a province and a phone, with no logic.
 */
package com.solnorix.etc.module.xingyun.beans;

import java.io.Serializable;

/**
 * Issuer hotline for cards of a number prefix.
 */
public class InvoiceCardContactBean implements Serializable {
    public String province, tell;
}
