/*
 * A key/value pair with a public selection flag changed in place.
 */
package com.solnorix.etc.module.xingyun.beans;

import java.io.Serializable;

/**
 * One time filter of the batch-mail page.
 */
public class InvoiceFilterTimeBean implements Serializable {
    public String key, value;
    public boolean isSelected;
}
