/*
 * Holds two public flags, both false until set, read directly without accessors.
 */
package com.solnorix.etc.module.debitcard.bean;

import java.io.Serializable;

/**
 * Whether the debit-card contract must be signed again, and whether to ask now.
 */
public class ResignInfo implements Serializable {
    public boolean isMustSign, isShowDialog;
}
