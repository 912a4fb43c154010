/*
 * User coupon with price, use limit, end time and status.
 */
package com.solnorix.etc.model.entities;

import java.io.Serializable;

/**
 * 用户优惠券
 */
public class EtcCoupon implements Serializable {
    public String couponId;
    public String price;
    public String useLimit;
    public long endTime;
    public int status;
    public String desc;
}
