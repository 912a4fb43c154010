/*
 * Three public string ids that tie a picture to its application.
 */
package com.solnorix.etc.module.xingyun.beans;

import java.io.Serializable;

/**
 * One issued invoice picture.
 */
public class InvoiceInfoItem implements Serializable {
    public String applyOrderId, invoiceId, pngUrlId;
}
