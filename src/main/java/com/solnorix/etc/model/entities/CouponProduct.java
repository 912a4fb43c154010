package com.solnorix.etc.model.entities;

import java.io.Serializable;

/**
 * 支付时带上的券商品
 */
public class CouponProduct implements Serializable {
    public String fee;
    public long pid;
}
