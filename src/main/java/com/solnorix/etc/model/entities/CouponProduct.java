/*
 * Product fee and id sent together with a coupon.
 */
package com.solnorix.etc.model.entities;

import java.io.Serializable;

/**
 * 支付时随券上送的商品
 */
public class CouponProduct implements Serializable {
    public String fee;
    public long pid;
}
