/*
 * A plain holder of a title's id, name and tax number as public strings.
 */
package com.solnorix.etc.module.xingyun.beans;

import java.io.Serializable;

/**
 * The title one application is issued to.
 */
public class InvoiceApplyTitle implements Serializable {
    public String titleId, titleName, taxNo;
}
