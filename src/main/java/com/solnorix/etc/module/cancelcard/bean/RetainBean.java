/*
 * Same dialog texts as RetainConfigBean, but with one url in place of uri1 and uri2.
 */
package com.solnorix.etc.module.cancelcard.bean;

import java.io.Serializable;

/**
 * Retain pop-up of a debit-card cancel reason.
 */
public class RetainBean implements Serializable {
    public int type, index;
    public String title, tips, buttonTxt, url, pic, msg, goonStr, otherStr, txt1, txt2;
    public int tipsIcon;
}
