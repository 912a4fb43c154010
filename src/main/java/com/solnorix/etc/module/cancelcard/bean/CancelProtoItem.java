/*
 * Name and url of one protocol; both are text and stay null until set.
 */
package com.solnorix.etc.module.cancelcard.bean;

import java.io.Serializable;

/**
 * One protocol shown before submitting a cancel order.
 */
public class CancelProtoItem implements Serializable {
    public String proName, proUrl;
}
