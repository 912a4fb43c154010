/*
 * Serializable wrapper with one text field, result, compared as a string.
 */
package com.solnorix.etc.module.debitcard.bean;

import java.io.Serializable;

/**
 * Whether the product-update guidance is still to be shown ("true"/"false").
 */
public class GuidanceStatus implements Serializable {
    public String result;
}
