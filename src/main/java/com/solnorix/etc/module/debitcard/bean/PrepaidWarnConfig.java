/*
 * Serializable dialog config whose only constructor sets all four fields. They stay public and can
 * still be changed afterwards.
 */
package com.solnorix.etc.module.debitcard.bean;

import java.io.Serializable;

/**
 * Recharge warning dialog texts and link.
 */
public class PrepaidWarnConfig implements Serializable {
    public String title, content, rTitle, url;

    public PrepaidWarnConfig(String title, String content, String rTitle, String url) {
        this.title = title;
        this.content = content;
        this.rTitle = rTitle;
        this.url = url;
    }
}
