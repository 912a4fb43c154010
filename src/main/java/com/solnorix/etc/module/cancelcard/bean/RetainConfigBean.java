/*
 * Repeats the fields of CommonDialogConfigBean and adds two links, uri1 and uri2.
 */
package com.solnorix.etc.module.cancelcard.bean;

import java.io.Serializable;

/**
 * Retain dialog config read from the online key.
 */
public class RetainConfigBean implements Serializable {
    public int type, index;
    public String title, tips, buttonTxt, pic, msg, goonStr, otherStr, txt1, txt2, uri1, uri2;
    public int tipsIcon;
}
