/*
 * Holds the invoicing switch reply. Only the exact text "0" closes invoicing, so null or any other
 * value counts as open.
 */
package com.solnorix.etc.module.xingyun.beans;

import java.io.Serializable;

/**
 * Whether invoicing is open ("1"), and the message shown when it is not.
 */
public class InvoiceSwitchBean implements Serializable {
    public String open, message;

    public boolean isOpen() {
        return !"0".equals(open);
    }
}
