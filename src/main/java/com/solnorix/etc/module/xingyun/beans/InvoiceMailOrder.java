/*
 * Pay order data. Unlike most beans here the postage is a double, and the getter returns it
 * unchanged.
 */
package com.solnorix.etc.module.xingyun.beans;

import java.io.Serializable;

/**
 * Pay order of a batch mail; postage money in cents.
 */
public class InvoiceMailOrder implements Serializable {
    public String tradeNo, sourceId;
    public double postageMoney;

    public double getPostageMoney() {
        return postageMoney;
    }
}
