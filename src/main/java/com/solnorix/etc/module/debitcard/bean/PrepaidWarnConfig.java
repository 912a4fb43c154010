package com.solnorix.etc.module.debitcard.bean;

import java.io.Serializable;

/**
 * Recharge warning dialog texts and link.
 */
public class PrepaidWarnConfig implements Serializable {
    public String title, content, rTitle, url;
}
