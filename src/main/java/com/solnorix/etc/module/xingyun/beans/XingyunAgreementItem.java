/*
 * Two public strings, a protocol name and its url.
 */
package com.solnorix.etc.module.xingyun.beans;

import java.io.Serializable;

/**
 * One protocol of the invoice platform.
 */
public class XingyunAgreementItem implements Serializable {
    public String name, url;
}
