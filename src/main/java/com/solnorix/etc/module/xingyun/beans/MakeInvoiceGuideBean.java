/*
 * Two public strings, a title and a route, with no logic.
 */
package com.solnorix.etc.module.xingyun.beans;

import java.io.Serializable;

/**
 * One entry of the invoice home guide.
 */
public class MakeInvoiceGuideBean implements Serializable {
    public String title, routerUrl;
}
