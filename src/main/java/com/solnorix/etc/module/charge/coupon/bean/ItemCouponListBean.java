/*
 * Holds one entry of the coupon list response: the coupon entity, its limits (days and a list of
 * card strings), and an isExtension flag that defaults to false.
 */
package com.solnorix.etc.module.charge.coupon.bean;

import com.solnorix.etc.model.entities.EtcCoupon;

import java.io.Serializable;
import java.util.List;

public class ItemCouponListBean implements Serializable {

    public EtcCoupon coupons;
    public CouponLimitVOBean couponLimitVO;
    public boolean isExtension = false;

    public static class CouponLimitVOBean implements Serializable {

        public String limitDays;
        public List<String> limitCards;
    }
}
